package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the server's plug-in manager: registered listeners and enabling or disabling the
 * plug-in.
 */
public class PluginManager {

    private final List<Listener> listeners = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.add(listener);
    }

    /** Calls every registered @EventHandler method that takes this kind of event. */
    public void callEvent(Object event) throws ReflectiveOperationException {
        for(Listener listener : listeners) {
            // Only public handler methods are found and priority is ignored, while Bukkit also
            // calls non-public handlers, in priority order.
            for(Method method : listener.getClass().getMethods()) {
                if(method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1 && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(true);
        plugin.onEnable();
    }

    /** Calls onDisable and drops the plug-in's listeners; its commands are no longer run. */
    public void disablePlugin(JavaPlugin plugin) {
        if(plugin.isEnabled()) {
            plugin.setEnabled(false);
            plugin.onDisable();
            listeners.clear();
        }
    }
}
