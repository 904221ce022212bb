package org.bukkit.event;

/**
 * Stand-in: a class whose @EventHandler methods receive events once registered.
 */
public interface Listener {}
