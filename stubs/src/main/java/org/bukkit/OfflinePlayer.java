package org.bukkit;

import java.util.UUID;

/**
 * Stand-in for a player known to the server by name, online or not.
 */
public class OfflinePlayer {

    private final String name;

    public OfflinePlayer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        // For a null name this gives the UUID of "OfflinePlayer:null" rather than the UUID that
        // was asked for, as Bukkit would.
        return ConsoleServer.uuidOf(name);
    }

    public boolean isOnline() {
        return Bukkit.getPlayerExact(name) != null;
    }

    /** True once this name has joined the server. */
    public boolean hasPlayedBefore() {
        return Bukkit.server.played.contains(name);
    }
}
