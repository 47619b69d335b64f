// Stand-in for PlaceholderAPI: the plug-in the server knows by that name, and its placeholder replacement.
package me.clip.placeholderapi;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class PlaceholderAPI implements Plugin {

    /** %identifier_params% */
    private static final Pattern PLACEHOLDER = Pattern.compile("%([A-Za-z0-9]+)_([^%]+)%");

    /** Registered expansions by their lowercased identifier. */
    public final Map<String, PlaceholderExpansion> expansions = new HashMap<>();

    public String getName() {
        return "PlaceholderAPI";
    }

    /**
     * Each placeholder gets its expansion's answer, asked with the player while online and with null
     * when not; an unknown identifier or a null answer leaves it as it was.
     */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        PlaceholderAPI api = (PlaceholderAPI) Bukkit.getPluginManager().getPlugin("PlaceholderAPI");
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            PlaceholderExpansion expansion = api == null ? null : api.expansions.get(matcher.group(1).toLowerCase());
            String value = expansion == null ? null : expansion.onPlaceholderRequest(player instanceof Player ? (Player) player : null, matcher.group(2));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
