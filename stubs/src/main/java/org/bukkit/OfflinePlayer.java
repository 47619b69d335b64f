// Stand-in for the Bukkit server API: a player the server has seen.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    String getName();

    UUID getUniqueId();
}
