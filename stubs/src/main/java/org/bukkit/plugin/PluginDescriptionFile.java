// Stand-in for the Bukkit server API: what a plug-in's plugin.yml says of it.
package org.bukkit.plugin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class PluginDescriptionFile {

    private final FileConfiguration yml;

    public PluginDescriptionFile(FileConfiguration yml) {
        this.yml = yml;
    }

    public String getName() {
        return yml.getString("name");
    }

    public String getVersion() {
        return yml.getString("version");
    }

    public String getMain() {
        return yml.getString("main");
    }

    /**
     * Only the authors list is read here, while Bukkit also counts a single author key among the
     * authors.
     */
    public List<String> getAuthors() {
        return yml.getStringList("authors");
    }

    /** Each command's name with its aliases. */
    public Map<String, List<String>> getCommands() {
        Map<String, List<String>> commands = new LinkedHashMap<>();
        ConfigurationSection section = yml.getConfigurationSection("commands");
        if (section != null) {
            for (String name : section.getKeys(false)) {
                commands.put(name, yml.getStringList("commands." + name + ".aliases"));
            }
        }
        return commands;
    }
}
