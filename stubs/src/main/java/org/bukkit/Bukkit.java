// Stand-in for the Bukkit server API: the static way to the running server.
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public final class Bukkit {

    /** Set by the server that starts last. */
    static Server server;

    private Bukkit() {
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }
}
