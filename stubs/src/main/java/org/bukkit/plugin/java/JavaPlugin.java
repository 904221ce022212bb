package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Stand-in for the base class of a plug-in: its data folder, config.yml, bundled resources, logger
 * and the commands of its plugin.yml.
 */
public abstract class JavaPlugin {

    private File dataFolder;
    private Logger logger;
    private Map<String, Command> commands;
    private YamlConfiguration config;
    private boolean enabled;

    /** Called by the server before enabling: the plug-in's name, data folder and commands. */
    public void init(String name, File dataFolder, Map<String, Command> commands) {
        this.logger = Logger.getLogger(name);
        this.dataFolder = dataFolder;
        this.commands = commands;
    }

    public void onEnable() {}

    public void onDisable() {}

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    /** A command that plugin.yml lists, else null. */
    public Command getCommand(String name) {
        return commands.get(name);
    }

    /** config.yml of the data folder, read on first use. */
    public YamlConfiguration getConfig() {
        if(config == null) {
            // Unlike Bukkit, the bundled config.yml is not set as defaults, so a key missing from
            // the file gives the caller's default.
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        }
        return config;
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    /** Copies a resource of the plug-in into the data folder, over an existing file only if replace. */
    public void saveResource(String path, boolean replace) {
        File file = new File(dataFolder, path);
        if(file.exists() && !replace) {
            // Bukkit logs a warning when it skips an existing file; this stub returns silently.
            return;
        }
        file.getParentFile().mkdirs();
        try(InputStream in = getClass().getClassLoader().getResourceAsStream(path)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }catch(IOException | NullPointerException e) {
            throw new IllegalArgumentException("Could not save " + path, e);
        }
    }
}
