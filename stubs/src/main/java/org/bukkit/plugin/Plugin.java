// Stand-in for the Bukkit server API: a plug-in, known to the server by its name.
package org.bukkit.plugin;

public interface Plugin {

    String getName();
}
