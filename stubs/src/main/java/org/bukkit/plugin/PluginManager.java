// Stand-in for the Bukkit server API: the server's plug-ins and the listeners they registered.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method) {
    }

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Set<Plugin> disabled = new HashSet<>();
    private final List<Handler> handlers = new ArrayList<>();

    /** Each public @EventHandler method with one parameter receives the events of that parameter's type. */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /** A disabled plug-in stays known, but its listeners and commands no longer run. */
    public void disablePlugin(Plugin plugin) {
        disabled.add(plugin);
    }

    public boolean isPluginEnabled(Plugin plugin) {
        return plugins.containsValue(plugin) && !disabled.contains(plugin);
    }

    /** The server's part: a plug-in it loaded. */
    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    /** The server's part: hands the event to every enabled listener that takes it. */
    public void callEvent(Object event) {
        for (Handler handler : handlers) {
            if (isPluginEnabled(handler.plugin()) && handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (ReflectiveOperationException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
