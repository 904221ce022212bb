package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for the Bukkit entry point: hands every call to the running ConsoleServer.
 */
public final class Bukkit {

    static ConsoleServer server;

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    /** The online player of that name, else null. */
    public static Player getPlayerExact(String name) {
        return server.online.get(name);
    }

    public static OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayerExact(name);
        return player != null ? player : new OfflinePlayer(name);
    }

    /** A UUID that never joined gives a player with no name. */
    public static OfflinePlayer getOfflinePlayer(UUID uuid) {
        for(String name : server.played) {
            if(ConsoleServer.uuidOf(name).equals(uuid)) {
                return getOfflinePlayer(name);
            }
        }
        return new OfflinePlayer(null);
    }
}
