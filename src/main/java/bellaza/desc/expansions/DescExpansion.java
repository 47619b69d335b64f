/*
 * Serves PlaceholderAPI placeholders under the prefix "orpdesc" that return a player's stored
 * value for a configured field, read from userdata.yml in the plugin data folder under the key
 * "<uuid>.<field>". The file is loaded again on every request, so values written by the join
 * listener are seen at once. For a field whose randomizer setting is non-zero, a numeric stored
 * value gets the player's stored offset "<uuid>.randomizer.<field>" added, unless the player holds
 * the field's ignore-randomizer-perm. '&' color codes are translated only for players holding the
 * field's color-code-perm.
 */
package bellaza.desc.expansions;

import java.io.File;
import java.io.IOException;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

import bellaza.desc.DescMain;

public class DescExpansion extends PlaceholderExpansion {

    /**
     * Supplies the configured field names, the config, the data folder and the description
     * metadata used below.
     */
    private DescMain plugin;
    public DescExpansion(DescMain plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean persist(){
        return true;
    }

    @Override
    public boolean canRegister(){
        return true;
    }

    @Override
    public String getAuthor(){
        // Uses the List's toString form, so several authors come out bracketed and
        // comma-separated.
        return plugin.getDescription().getAuthors().toString();
    }

    @Override
    public String getIdentifier(){
        // Placeholders take the form %orpdesc_<field>%, and PlaceholderAPI passes only the part
        // after "orpdesc_" as identifier.
        return "orpdesc";
    }

    @Override
    public String getVersion(){
        return plugin.getDescription().getVersion();
    }

    @Override
    public String onPlaceholderRequest(Player player, String identifier){

        // A request with no player resolves to empty text rather than null.
        if ( player == null ) {
            return "";
        }

        // Only configured fields are served; any other identifier falls through to null, which
        // PlaceholderAPI treats as an unknown placeholder.
        if ( plugin.fields.contains(identifier) ) {

            File userdataFile = new File(plugin.getDataFolder(), "userdata.yml");

            // An empty file loads as an empty configuration, so every lookup below returns null;
            // if creation fails the request yields null.
            if ( !userdataFile.exists() ) {
                try {
                    userdataFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            FileConfiguration userdata = YamlConfiguration.loadConfiguration(userdataFile);


            // An absent randomizer key goes to the plain lookup at the end, a randomizer of 0 to
            // the plain lookup inside, and any other value to the permission check.
            if (plugin.getConfig().get("fields." + identifier + ".randomizer") != null) {
                if (plugin.getConfig().getInt("fields." + identifier + ".randomizer") != 0) {
                    if (player.hasPermission(plugin.getConfig().getString("fields." + identifier + ".ignore-randomizer-perm")) ) {

                        // The null check keeps a missing value out of the color translation;
                        // without the permission the raw text, '&' codes included, or null is
                        // returned.
                        if (player.hasPermission(plugin.getConfig().getString("fields." + identifier + ".color-code-perm")) && userdata.getString(player.getUniqueId().toString() + "." + identifier) != null) {
                            return ChatColor.translateAlternateColorCodes('&', userdata.getString(player.getUniqueId().toString() + "." + identifier));
                        } else {
                            return userdata.getString(player.getUniqueId().toString() + "." + identifier);
                        }

                    } else {

                        Integer returnVal = 0;

                        // Numeric values get the player's stored random offset added
                        if (userdata.get(player.getUniqueId().toString() + "." + identifier) instanceof Number) {
                            // With a stored value of 170 and an offset of 7 this gives 177; a
                            // missing offset reads as 0, leaving the value unchanged.
                            returnVal = userdata.getInt(player.getUniqueId().toString() + "." + identifier) +
                                    userdata.getInt(player.getUniqueId().toString() + ".randomizer." + identifier);

                            if (player.hasPermission(plugin.getConfig().getString("fields." + identifier + ".color-code-perm"))) {
                                return ChatColor.translateAlternateColorCodes('&', returnVal.toString());
                            } else {
                                return returnVal.toString();
                            }
                        } else {

                            // Text values such as names are returned without any offset.
                            if (player.hasPermission(plugin.getConfig().getString("fields." + identifier + ".color-code-perm")) && userdata.getString(player.getUniqueId().toString() + "." + identifier) != null){
                                return ChatColor.translateAlternateColorCodes('&', userdata.getString(player.getUniqueId().toString() + "." + identifier));
                            } else {
                                return userdata.getString(player.getUniqueId().toString() + "." + identifier);
                            }

                        }

                    }
                } else {

                    if (player.hasPermission(plugin.getConfig().getString("fields." + identifier + ".color-code-perm")) && userdata.getString(player.getUniqueId().toString() + "." + identifier) != null){
                        return ChatColor.translateAlternateColorCodes('&', userdata.getString(player.getUniqueId().toString() + "." + identifier));
                    } else {
                        return userdata.getString(player.getUniqueId().toString() + "." + identifier);
                    }

                }
            } else {
                if (player.hasPermission(plugin.getConfig().getString("fields." + identifier + ".color-code-perm")) && userdata.getString(player.getUniqueId().toString() + "." + identifier) != null){
                    return ChatColor.translateAlternateColorCodes('&', userdata.getString(player.getUniqueId().toString() + "." + identifier));
                } else {
                    return userdata.getString(player.getUniqueId().toString() + "." + identifier);
                }

            }

        }

        return null;
    }

}
