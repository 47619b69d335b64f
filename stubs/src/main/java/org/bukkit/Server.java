// Stand-in for a Minecraft server running the Bukkit API: it loads one plug-in from its plugin.yml,
// lets players join, type commands and right-click each other, and keeps every message sent.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

    private final File pluginsFolder;
    private final PluginManager pluginManager = new PluginManager();
    /** Commands by their names and aliases, lowercased. */
    private final Map<String, PluginCommand> commands = new HashMap<>();
    /** The players online, and those who joined since the start and left. */
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, OfflinePlayer> left = new LinkedHashMap<>();
    public final CommandSender console = new CommandSender("console", true);

    public Server(File pluginsFolder, boolean withPlaceholderAPI) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.server = this;
        if (withPlaceholderAPI) {
            pluginManager.addPlugin(new PlaceholderAPI());
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public OfflinePlayer[] getOfflinePlayers() {
        List<OfflinePlayer> known = new ArrayList<>(players.values());
        known.addAll(left.values());
        return known.toArray(new OfflinePlayer[0]);
    }

    /** The player while online, else the record of one who left. */
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        for (OfflinePlayer player : getOfflinePlayers()) {
            if (player.getUniqueId().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    /** Loads the plug-in whose plugin.yml the loader holds: creates its main class and enables it. */
    public JavaPlugin enable(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (Reader reader = new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)) {
            description = new PluginDescriptionFile(YamlConfiguration.loadConfiguration(reader));
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()));
        for (Map.Entry<String, List<String>> command : description.getCommands().entrySet()) {
            commands.put(command.getKey().toLowerCase(), plugin.getCommand(command.getKey()));
            for (String alias : command.getValue()) {
                commands.put(alias.toLowerCase(), plugin.getCommand(command.getKey()));
            }
        }
        pluginManager.addPlugin(plugin);
        plugin.onEnable();
        return plugin;
    }

    /** A player joins; the same name joins as the same player. */
    public Player join(String name) {
        left.remove(name);
        Player player = players.computeIfAbsent(name, Player::new);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** A player leaves; the server keeps the name and UUID. */
    public void quit(String name) {
        UUID uuid = players.remove(name).getUniqueId();
        left.put(name, new OfflinePlayer() {
            public String getName() {
                return name;
            }

            public UUID getUniqueId() {
                return uuid;
            }
        });
    }

    /** A line typed by a player or the console: the first word names the command, the rest are its args. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null || !pluginManager.isPluginEnabled(command.getPlugin())) {
            sender.sendMessage("Unknown command: " + words[0]);
            return;
        }
        try {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sender.sendMessage("An internal error occurred while running this command.");
        }
    }

    /** A right-click on another player fires once for each hand, as in the game. */
    public void rightClick(Player player, Player target) {
        pluginManager.callEvent(new PlayerInteractEntityEvent(player, target, EquipmentSlot.HAND));
        pluginManager.callEvent(new PlayerInteractEntityEvent(player, target, EquipmentSlot.OFF_HAND));
    }

    /**
     * Starts with the plug-in jar named first, the data in plugins/ of the current folder, then reads
     * console lines: join NAME, quit NAME, perm NAME NODE, sneak NAME, click NAME TARGET, chat NAME /cmd ..., /cmd ...
     */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"), true);
        server.enable(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Server.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split(" ", 3);
            Player player = words.length > 1 ? server.players.get(words[1]) : null;
            String rest = words.length > 2 ? words[2] : "";
            if (words[0].startsWith("/")) {
                server.dispatch(server.console, line.trim());
            } else if (words[0].equals("join") && words.length == 2) {
                server.join(words[1]);
            } else if (player != null && words[0].equals("quit")) {
                server.quit(words[1]);
            } else if (player != null && words[0].equals("perm") && !rest.isEmpty()) {
                player.permissions.add(rest);
            } else if (player != null && words[0].equals("sneak")) {
                player.sneaking = !player.sneaking;
            } else if (player != null && words[0].equals("click") && server.players.containsKey(rest)) {
                server.rightClick(player, server.players.get(rest));
            } else if (player != null && words[0].equals("chat") && !rest.isEmpty()) {
                server.dispatch(player, rest);
            } else {
                System.out.println("? " + line);
            }
        }
    }
}
