// Stand-in for PlaceholderAPI: the base of a plug-in's %identifier_params% provider.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** Kept across PlaceholderAPI reloads, which this stand-in never does. */
    public boolean persist() {
        return false;
    }

    public boolean canRegister() {
        return true;
    }

    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    /** Registers this expansion with PlaceholderAPI when it may. */
    public boolean register() {
        PlaceholderAPI api = (PlaceholderAPI) Bukkit.getPluginManager().getPlugin("PlaceholderAPI");
        if (api == null || !canRegister()) {
            return false;
        }
        api.expansions.put(getIdentifier().toLowerCase(), this);
        return true;
    }
}
