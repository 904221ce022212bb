package org.bukkit.command;

/**
 * Stand-in for a command that a plug-in declares in plugin.yml.
 */
public class Command {

    private final String name;
    private CommandExecutor executor;

    public Command(String name) {
        this.name = name;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Runs the executor; a command whose plug-in set none does nothing. */
    public void execute(CommandSender sender, String[] args) {
        if(executor != null) {
            // The returned boolean is ignored, while Bukkit sends the usage from plugin.yml when
            // it is false.
            executor.onCommand(sender, this, name, args);
        }
    }
}
