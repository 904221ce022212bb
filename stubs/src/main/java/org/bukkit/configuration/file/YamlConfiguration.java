package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's YAML configuration: reads a file with SnakeYAML; a dotted path such as
 * "Database.Host" walks the nested sections.
 */
public class YamlConfiguration {

    private Object root;

    /** A missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try(InputStream in = new FileInputStream(file)) {
            config.root = new Yaml().load(in);
        }catch(IOException ignored) {}
        return config;
    }

    public Object get(String path, Object def) {
        Object value = root;
        for(String key : path.split("\\.")) {
            if(!(value instanceof Map)) {
                return def;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value != null ? value : def;
    }

    public String getString(String path, String def) {
        Object value = get(path, null);
        return value != null ? value.toString() : def;
    }

    public int getInt(String path, int def) {
        Object value = get(path, null);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public YamlConfiguration options() {
        return this;
    }

    /** Defaults matter only when a configuration is saved, which this stand-in never does. */
    public YamlConfiguration copyDefaults(boolean copyDefaults) {
        return this;
    }
}
