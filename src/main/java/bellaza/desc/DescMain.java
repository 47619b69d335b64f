/*
 * Sets up a Bukkit plugin that stores per-player text fields. On enable it writes out the default
 * config and messages.yml, reads each field key and its lowercased command aliases from the
 * "fields" section, and hooks up the character command and the event listener. The PlaceholderAPI
 * expansion is registered only when that plugin is present; otherwise this plugin disables itself.
 * The command and listener receive this instance and read fields, fieldAliases, messages and
 * colorize from it.
 */
package bellaza.desc;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

import bellaza.desc.cmds.Command_CHAR;
import bellaza.desc.expansions.DescExpansion;
import bellaza.desc.listeners.Listener_DescListener;
import bellaza.desc.utils.CooldownManager;

public class DescMain extends JavaPlugin {
	
    /**
     * Field keys in the order getKeys yields them; alias lookups walk this list and stop at the
     * first match, so the first field listing an alias wins.
     */
    public ArrayList<String> fields = new ArrayList<String>();
    public HashMap<String, ArrayList<String>> fieldAliases = new HashMap<String, ArrayList<String>>();
    public final CooldownManager cooldownManager = new CooldownManager();
	public FileConfiguration messages;
	
	public void onEnable() {
	    
	    this.saveDefaultConfig();
	    // With false, saveResource leaves an existing messages.yml untouched, so edits survive
	    // restarts; the file is loaded once here and not reloaded.
	    this.saveResource("messages.yml", false);
	    File messagesFile = new File(getDataFolder(), "messages.yml");
	    this.messages = YamlConfiguration.loadConfiguration(messagesFile);
		
		for (String field : this.getConfig().getConfigurationSection("fields").getKeys(false)) {
			fields.add(field);
			ArrayList<String> aliases = new ArrayList<String>();
			for (String s : this.getConfig().getStringList("fields." + field + ".command")) {
				aliases.add(s.toLowerCase());
			}
			fieldAliases.put(field, aliases);
		}
	    
	    this.getCommand("character").setExecutor(new Command_CHAR(this));
	    this.getServer().getPluginManager().registerEvents(new Listener_DescListener(this), this);

        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            DescExpansion descExpansion = new DescExpansion(this);
            descExpansion.register();
        } else {
            Bukkit.getPluginManager().disablePlugin(this);
        }
		
	}
	
	public FileConfiguration getMessages() {
	    return this.messages;
	}
	
	public String colorize(String input) {
	    return ChatColor.translateAlternateColorCodes('&', input);
	}
	
}
