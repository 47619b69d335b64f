/*
 * Handles the character command: a permission-gated override that writes any player's field, about
 * and card views built from the on-right-click lines, and per-field set and view. A field is found
 * by matching the first argument against DescMain.fieldAliases. Set runs its checks in turn
 * (unchangeable flag, allowed type, spaces, min and max length, cooldown), then stamps the
 * cooldown in cooldowns.yml and writes the value to userdata.yml under "<uuid>.<field>". Both YAML
 * files are created when missing and reloaded from disk on each use, so nothing is cached between
 * calls.
 */
package bellaza.desc.cmds;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

import bellaza.desc.DescMain;
import bellaza.desc.utils.PlaceholderUtils;

public class Command_CHAR implements CommandExecutor {

    DescMain plugin;

    public Command_CHAR(DescMain plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Replaces only the last occurrence; callers pass " " and "" to drop the trailing space left
     * by joining args, e.g. "red hair " becomes "red hair". With no match the string comes back
     * unchanged.
     */
    private static String replaceLast(String string, String toReplace, String replacement) { 
        int pos = string.lastIndexOf(toReplace);
        if (pos > -1) {
            return string.substring(0, pos)
                + replacement
                + string.substring(pos + toReplace.length(), string.length());
        } else {
            return string;
        }
    }

    /**
     * Returns true on every path, so Bukkit never prints the usage line; errors go out as
     * messages.yml entries, except file I/O failures, which only print a stack trace. Override is
     * tested first and needs at least four args; shorter input falls to the player-only branch.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String slabel, String[] args) {

        // <field> override <player> <value...>
        if (args.length >= 4 && args[1].equalsIgnoreCase("override")) {
            // Override is gated only by this permission and skips the unchangeable flag, allowed
            // rules, length limits and cooldown that set applies.
            if (sender.hasPermission(plugin.getConfig().getString("perm-to-override-values"))) {
                if (args.length < 4) {
                    sender.sendMessage(plugin.colorize(plugin.getMessages().getString("invalid-use")));
                    return true;
                }
                // Linear search over fields in config order; aliases were lowercased at load, so
                // lowercasing args[0] makes the match case-insensitive.
                String field = null;
                for (String key : plugin.fields) {
                    if (plugin.fieldAliases.get(key).contains(args[0].toLowerCase())) {
                        field = key;
                        break;
                    }
                }
                if (field == null) {
                    sender.sendMessage(plugin.colorize(plugin.getMessages().getString("no-field")));
                    return true;
                }

                File userdataFile = new File(plugin.getDataFolder(), "userdata.yml");
                // A newly created empty file loads as an empty config; if creation fails the
                // command stops without telling the sender.
                if (!userdataFile.exists()) {
                    try {
                        userdataFile.createNewFile();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        return true;
                    }
                }
                FileConfiguration userdata = YamlConfiguration.loadConfiguration(userdataFile);

                String suuid = null;
                // The name match uses equals, so it is case-sensitive, and only players the server
                // has a record of are found; the first match supplies the UUID used as the
                // top-level key.
                for (OfflinePlayer splayer : plugin.getServer().getOfflinePlayers()) {
                    if (args[2].equals(splayer.getName())) {
                        suuid = splayer.getUniqueId().toString();
                        break;
                    }
                }
                if (suuid == null) {
                    sender.sendMessage(plugin.colorize(plugin.getMessages().getString("no-user")));
                    return true;
                }

                // Rejoins words from index 3 with single spaces and translates & codes, so
                // override keeps colors regardless of color-code-perm. For args bio override Alex
                // hi there the stored value is "hi there".
                String sb="";
                for (int i = 3; i < args.length; i++) {
                    sb+= args[i] + " ";
                }
                sb=replaceLast(sb, " ", "");
                sb=ChatColor.translateAlternateColorCodes('&', sb);

                // The value is set in memory only; it reaches disk at save below, and the sender
                // is told of the change before that save runs.
                userdata.set(suuid + "." + field, sb);

                // {mods} shows the field, the player and the stored value.
                sender.sendMessage(plugin.colorize(plugin.getMessages().getString("changes").replace("{mods}",args[0] + "->override[" + args[2] + "]->" + sb)));

                try {
                    userdata.save(userdataFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return true;
            }else {
                sender.sendMessage(plugin.colorize(plugin.getMessages().getString("no-perm")));
                return true;
            }
        }else {

            // Everything past here uses the sender's own UUID, permissions or chat components, so
            // non-player senders are turned away.
            if (!(sender instanceof Player)) {
                sender.sendMessage(plugin.colorize(plugin.getMessages().getString("run-as-player")));
                return true;
            }
            Player player = (Player) sender;

            if (args.length == 0) {

                for (String s : plugin.getMessages().getStringList("help")) {
                    player.sendMessage(plugin.colorize(s));
                }

                return true;
            }

            // about shows the sender's own card: each on-right-click line becomes clickable
            // components from PlaceholderUtils, joined into one TextComponent and sent as one chat
            // message per config line. This branch does not return, so control continues to the
            // args.length > 1 dispatch below.
            if (args[0].equalsIgnoreCase("about")) {

                for (String sInput : plugin.getConfig().getStringList("on-right-click")) {
                    String input = ChatColor.translateAlternateColorCodes('&', sInput);
                    ArrayList<TextComponent> messages = PlaceholderUtils.replacePlaceholdersWithClickableButtons(plugin, input, player, player.getName(), player.getDisplayName());

                    TextComponent finalM = new TextComponent();

                    for (TextComponent m : messages) {
                        finalM.addExtra(m);
                    }
                    player.spigot().sendMessage(finalM);
                }

            } else if (args[0].equalsIgnoreCase("card")) {

                // card needs its own permission and exactly one player name; unlike about it sends
                // plain strings from PlaceholderUtils.replacePlaceholders, so its lines are not
                // clickable.
                if (!player.hasPermission(plugin.getConfig().getString("perm-to-view-card-with-command"))) {
                    player.sendMessage(plugin.colorize(plugin.getMessages().getString("no-perm")));
                    return true;
                }
                if (args.length != 2) {
                    player.sendMessage(plugin.colorize(plugin.getMessages().getString("invalid-use")));
                    return true;
                }
                String suuid = null;
                // Same case-sensitive name lookup as override.
                for (OfflinePlayer splayer : plugin.getServer().getOfflinePlayers()) {
                    if (args[1].equals(splayer.getName())) {
                        suuid = splayer.getUniqueId().toString();
                        break;
                    }
                }
                if (suuid == null) {
                    player.sendMessage(plugin.colorize(plugin.getMessages().getString("no-user")));
                    return true;
                }

                // A player who is offline has no display name, so the name stands in for it.
                OfflinePlayer target = plugin.getServer().getOfflinePlayer(UUID.fromString(suuid));
                for (String sInput : plugin.getConfig().getStringList("on-right-click")) {
                    String input = ChatColor.translateAlternateColorCodes('&', sInput);
                    player.sendMessage(PlaceholderUtils.replacePlaceholders(input, target, target.getName(), target instanceof Player ? ((Player) target).getDisplayName() : target.getName()));
                }
                return true;
            } else if (args.length <= 1) {
                player.sendMessage(plugin.colorize(plugin.getMessages().getString("invalid-use")));
            }

            if (args.length > 1) {
                // set: args[0] names the field by alias and the words from index 2 form the value;
                // each check below rebuilds that value from args on its own.
                if (args[1].equalsIgnoreCase("set")) {
                    if (args.length < 3) {
                        player.sendMessage(plugin.colorize(plugin.getMessages().getString("invalid-use")));
                        return true;
                    }
                    String field = null;
                    for (String key : plugin.fields) {
                        if (plugin.fieldAliases.get(key).contains(args[0].toLowerCase())) {
                            field = key;
                            break;
                        }
                    }
                    if (field == null) {
                        player.sendMessage(plugin.colorize(plugin.getMessages().getString("no-field")));
                        return true;
                    }

                    // A field flagged unchangeable can then be written only through override.
                    if (plugin.getConfig().getBoolean("fields." + field + ".unchangeable")) {
                        player.sendMessage(plugin.colorize(plugin.getMessages().getString("unchangeable")));
                        return true;
                    }

                    // type 0: only the listed characters, type 1: none of the listed characters, type 2: one of the listed values
                    if (plugin.getConfig().get("fields." + field + ".allowed.type") != null) {
                        if (plugin.getConfig().getInt("fields." + field + ".allowed.type") == 0) {
                            // Color codes are translated and then stripped so only visible
                            // characters are tested.
                            String sb="";
                            for (int i = 2; i < args.length; i++) {
                                sb+= args[i] + " ";
                            }
                            sb=replaceLast(sb, " ", "");
                            sb=ChatColor.translateAlternateColorCodes('&', sb);
                            sb=ChatColor.stripColor(sb);
                            ArrayList<String> list = new ArrayList<String>();
                            // Matching is case-sensitive only when caps is true; otherwise both
                            // the allowed characters and the value are lowercased. split("")
                            // breaks the values string into single characters, e.g. "abc" gives a,
                            // b and c.
                            if (plugin.getConfig().getBoolean("fields." + field + ".allowed.caps") && plugin.getConfig().get("fields." + field + ".allowed.caps") != null) {
                                for (String s : plugin.getConfig().getString("fields." + field + ".allowed.values").split("")) {
                                    list.add(s);
                                }
                            }else {
                                for (String s : plugin.getConfig().getString("fields." + field + ".allowed.values").split("")) {
                                    list.add(s.toLowerCase());
                                }
                                sb=sb.toLowerCase();
                            }
                            // Spaces always pass; the first other character outside the list stops
                            // the command, and {c} lists every allowed character. With values "ab"
                            // and input "abc", c fails and {c} becomes "a, b".
                            for (int i = 0; i < sb.length(); i++) {
                                Character c = sb.charAt(i);
                                if (!c.equals(' ') && !list.contains(c.toString())) {
                                    String allowed = "";
                                    for (String s : list) {
                                        allowed+=", " + s;
                                    }
                                    // Drops the leading ", " left by prefixing each entry.
                                    allowed=allowed.replaceFirst(", ", "");
                                    player.sendMessage(plugin.colorize(plugin.getMessages().getString("type-zero").replace("{c}", allowed)));
                                    return true;
                                }
                            }

                        }else if (plugin.getConfig().getInt("fields." + field + ".allowed.type") == 1) {
                            String sb="";
                            for (int i = 2; i < args.length; i++) {
                                sb+= args[i] + " ";
                            }
                            sb=replaceLast(sb, " ", "");
                            sb=ChatColor.translateAlternateColorCodes('&', sb);
                            sb=ChatColor.stripColor(sb);
                            ArrayList<String> list = new ArrayList<String>();
                            if (plugin.getConfig().getBoolean("fields." + field + ".allowed.caps") && plugin.getConfig().get("fields." + field + ".allowed.caps") != null) {
                                for (String s : plugin.getConfig().getString("fields." + field + ".allowed.values").split("")) {
                                    list.add(s);
                                }
                            }else {
                                if (plugin.getConfig().get("fields." + field + ".allowed.values") != null) {
                                    for (String s : plugin.getConfig().getString("fields." + field + ".allowed.values").split("")) {
                                        list.add(s.toLowerCase());
                                    }
                                }
                                sb=sb.toLowerCase();
                            }
                            for (int i = 0; i < sb.length(); i++) {
                                Character c = sb.charAt(i);
                                if (!c.equals(' ') && list.contains(c.toString())) {
                                    player.sendMessage(plugin.colorize(plugin.getMessages().getString("type-one").replace("{c}", c.toString())));
                                    return true;
                                }
                            }
                        }else if (plugin.getConfig().getInt("fields." + field + ".allowed.type") == 2) {
                            String sb="";
                            for (int i = 2; i < args.length; i++) {
                                sb+= args[i] + " ";
                            }
                            sb=replaceLast(sb, " ", "");
                            sb=ChatColor.translateAlternateColorCodes('&', sb);
                            sb=ChatColor.stripColor(sb);
                            ArrayList<String> list = new ArrayList<String>();
                            ArrayList<String> allowlist = new ArrayList<String>();
                            if (plugin.getConfig().getBoolean("fields." + field + ".allowed.caps") && plugin.getConfig().get("fields." + field + ".allowed.caps") != null) {
                                for (String s : plugin.getConfig().getStringList("fields." + field + ".allowed.values")) {
                                    String se = ChatColor.translateAlternateColorCodes('&', s);
                                    se=ChatColor.stripColor(se);
                                    list.add(se);
                                    allowlist.add(s);
                                }
                            }else {
                                for (String s : plugin.getConfig().getStringList("fields." + field + ".allowed.values")) {
                                    String se = ChatColor.translateAlternateColorCodes('&', s);
                                    se=ChatColor.stripColor(se);
                                    list.add(se.toLowerCase());
                                    allowlist.add(s);
                                }
                                sb=sb.toLowerCase();
                            }
                            // Exact match on the full stripped value; e.g. values [Human, Elf]
                            // without caps accept "elf" and "ELF" but reject "elf ranger".
                            if (!list.contains(sb)) {
                                String allowed = "";
                                for (String s : allowlist) {
                                    allowed+=", " + s;
                                }
                                allowed=allowed.replaceFirst(", ", "");
                                player.sendMessage(plugin.colorize(plugin.getMessages().getString("type-two").replace("{c}", allowed)));
                                return true;
                            }
                        }
                    }

                    // args.length > 3 means the value has more than one word; a single word
                    // passes.
                    if (plugin.getConfig().getBoolean("fields." + field + ".prohibit-spaces") && args.length > 3) {
                        player.sendMessage(plugin.colorize(plugin.getMessages().getString("no-spaces")));
                        return true;
                    }

                    // Length counts the joined value including spaces; color codes count only when
                    // length-checks-for-color-codes is true, otherwise they are stripped first.
                    // With min-length 3, "&aab" fails when stripped (length 2) but passes when
                    // codes count (length 4).
                    if (plugin.getConfig().get("fields." + field + ".min-length") != null) {
                        String sb="";
                        for (int i = 2; i < args.length; i++) {
                            sb+= args[i] + " ";	
                        }
                        sb=replaceLast(sb, " ", "");
                        if (!plugin.getConfig().getBoolean("fields." + field + ".length-checks-for-color-codes")) {
                            sb=ChatColor.translateAlternateColorCodes('&', sb);
                            sb=ChatColor.stripColor(sb);
                        }
                        if (plugin.getConfig().getInt("fields." + field + ".min-length") > sb.length()) {
                            player.sendMessage(plugin.colorize(plugin.getMessages().getString("min").replace("{v}", Integer.valueOf(plugin.getConfig().getInt("fields." + field + ".min-length")).toString())));
                            return true;
                        }
                    }

                    // Measured the same way as min-length; {v} in the message gets the configured
                    // maximum.
                    if (plugin.getConfig().get("fields." + field + ".max-length") != null) {
                        String sb="";
                        for (int i = 2; i < args.length; i++) {
                            sb+= args[i] + " ";
                        }
                        sb=replaceLast(sb, " ", "");
                        if (!plugin.getConfig().getBoolean("fields." + field + ".length-checks-for-color-codes")) {
                            sb=ChatColor.translateAlternateColorCodes('&', sb);
                            sb=ChatColor.stripColor(sb);
                        }
                        if (plugin.getConfig().getInt("fields." + field + ".max-length") < sb.length()) {
                            player.sendMessage(plugin.colorize(plugin.getMessages().getString("max").replace("{v}", Integer.valueOf(plugin.getConfig().getInt("fields." + field + ".max-length")).toString())));
                            return true;
                        }
                    }

                    File cooldownsFile = new File(plugin.getDataFolder(), "cooldowns.yml");
                    if (!cooldownsFile.exists()) {
                        try {
                            cooldownsFile.createNewFile();
                        }catch (IOException e) {
                            e.printStackTrace();
                            return true;
                        }
                    }
                    FileConfiguration cooldowns = YamlConfiguration.loadConfiguration(cooldownsFile);

                    // time elapsed since the last change of this field
                    long elapsed = System.currentTimeMillis() - cooldowns.getLong(player.getUniqueId().toString() + "." + field);
                    
                    // Both overrides set elapsed to the current epoch time in ms, far beyond any
                    // delay, so the check below passes; getLong also gives 0 for a player with no
                    // entry, with the same effect. A missing delay reads as 0 in the comparison as
                    // well.
                    if (plugin.getConfig().get("fields." + field + ".set-delay-in-seconds") == null) {
                        elapsed = System.currentTimeMillis();
                    }

                    // Holders of the bypass permission skip the cooldown on every field.
                    if (plugin.getConfig().get("set-delay-bypass-perm") != null) {
                        if (player.hasPermission(plugin.getConfig().getString("set-delay-bypass-perm"))) {
                            elapsed=System.currentTimeMillis();
                        }
                    }

                    // Compares whole seconds; {n} gets the seconds left, e.g. a 60 s delay with
                    // 45800 ms elapsed truncates to 45 and reports 15.
                    if (TimeUnit.MILLISECONDS.toSeconds(elapsed)  < plugin.getConfig().getInt("fields." + field + ".set-delay-in-seconds")) {
                        player.sendMessage(plugin.colorize(plugin.getMessages().getString("cooldown").replace("{n}", (plugin.getConfig().getInt("fields." + field + ".set-delay-in-seconds")-TimeUnit.MILLISECONDS.toSeconds(elapsed)) + "")));
                        return true;
                    }

                    // The timestamp is stored and saved here, before userdata.yml is opened, so
                    // the cooldown counts from this accepted set.
                    cooldowns.set(player.getUniqueId() + "." + field, System.currentTimeMillis());

                    try {
                        cooldowns.save(cooldownsFile);
                    }catch (IOException e) {
                        e.printStackTrace();
                    }

                    File userdataFile = new File(plugin.getDataFolder(), "userdata.yml");
                    if (!userdataFile.exists()) {
                        try {
                            userdataFile.createNewFile();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            return true;
                        }
                    }
                    FileConfiguration userdata = YamlConfiguration.loadConfiguration(userdataFile);

                    String sb="";
                    for (int i = 2; i < args.length; i++) {
                        sb+= args[i] + " ";
                    }
                    sb=replaceLast(sb, " ", "");

                    // Codes are translated for everyone but kept only for holders of the field's
                    // color-code-perm; others have color stripped, e.g. "&cRed" is stored as
                    // "Red".
                    sb=ChatColor.translateAlternateColorCodes('&', sb);
                    if (!player.hasPermission(plugin.getConfig().getString("fields." + field + ".color-code-perm"))) {
                        sb=ChatColor.stripColor(sb);
                    }


                    userdata.set(player.getUniqueId().toString() + "." + field, sb);

                    // Like override, this echoes the full stored value.
                    player.sendMessage(plugin.colorize(plugin.getMessages().getString("changes").replace("{mods}",args[0] + "->set->" + sb)));

                    try {
                        userdata.save(userdataFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    return true;
                }else if (args[1].equalsIgnoreCase("view")) {
                    if (args.length != 2) {
                        player.sendMessage(plugin.colorize(plugin.getMessages().getString("invalid-use")));
                        return true;
                    }
                    String field = null;
                    for (String key : plugin.fields) {
                        if (plugin.fieldAliases.get(key).contains(args[0].toLowerCase())) {
                            field = key;
                            break;
                        }
                    }
                    if (field == null) {
                        player.sendMessage(plugin.colorize(plugin.getMessages().getString("no-field")));
                        return true;
                    }

                    player.sendMessage(plugin.colorize(PlaceholderAPI.setPlaceholders(player, plugin.getMessages().getString("value-of").replace("{n}", field).replace("{v}", "%orpdesc_" + field + "%"))));

                }else {
                    // Any second word other than set or view.
                    player.sendMessage(plugin.colorize(plugin.getMessages().getString("invalid-use")));
                }
            }

            return true;
        }
    }
}
