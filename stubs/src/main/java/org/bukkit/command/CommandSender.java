// Stand-in for the Bukkit server API: whoever types commands and receives messages, a player or the console.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.ChatColor;

public class CommandSender {

    private final String name;
    private final boolean console;
    /** The permission nodes granted to this sender; the console holds every node. */
    public final Set<String> permissions = new HashSet<>();
    /** Every message this sender received, in order, for the console to print and for tests to read. */
    public final List<String> received = new ArrayList<>();

    public CommandSender(String name, boolean console) {
        this.name = name;
        this.console = console;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        received.add(message);
        System.out.println("[" + name + "] " + ChatColor.stripColor(message));
    }

    public boolean hasPermission(String node) {
        if (node == null) {
            throw new IllegalArgumentException("a permission node is required");
        }
        return console || permissions.contains(node);
    }
}
