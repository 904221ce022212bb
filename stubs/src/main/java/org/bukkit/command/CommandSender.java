package org.bukkit.command;

/**
 * Stand-in for whoever types a command: a player or the console.
 */
public interface CommandSender {
    public void sendMessage(String message);

    public boolean hasPermission(String permission);
}
