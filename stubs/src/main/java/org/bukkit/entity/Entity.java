// Stand-in for the Bukkit server API: something in the world that can be right-clicked.
package org.bukkit.entity;

public interface Entity {
}
