package org.bukkit.entity;

import org.bukkit.ConsoleServer;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for an online player: its messages are printed as "[NAME] text", and it has no
 * permissions.
 */
public class Player extends OfflinePlayer implements CommandSender {

    public Player(String name) {
        super(name);
    }

    public void sendMessage(String message) {
        ConsoleServer.print(getName(), message);
    }

    public boolean hasPermission(String permission) {
        // Always false, unlike Bukkit, which grants operators and applies permission defaults.
        return false;
    }
}
