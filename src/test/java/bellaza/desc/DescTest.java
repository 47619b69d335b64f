/*
 * Tests the Desc plug-in from the outside: each test starts a simulated server on a fresh
 * temporary plugins folder, joins players, types /char commands, right-clicks and checks the
 * messages sent back or the YAML files the plug-in wrote. start must run before anything else,
 * since it builds the server that the other helpers and PlaceholderAPI.setPlaceholders reach. A
 * test that calls start twice gets a second server on the same folder, so files written under the
 * first one stay. The file helpers read and write userdata.yml on disk, beside the plug-in, to set
 * up cases and check results.
 */
package bellaza.desc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the plug-in through the stand-in server as a server does: enabled from its plugin.yml on a
 * fresh plugins/ folder, with players who join, type /char ... and right-click each other.
 */
class DescTest {

    /**
     * JUnit gives each test method its own empty directory, so no data carries over between tests.
     */
    @TempDir
    File plugins;
    /**
     * Replaced on every start; the Server constructor also makes it the server that static Bukkit
     * calls reach.
     */
    Server server;

    /** Enables the plug-in on a new server, after writing the shipped config.yml with these paths set to these values. */
    void start(Object... settings) throws Exception {
        // With no settings nothing is written, so the plug-in creates its own config.yml; with
        // settings, the bundled /config.yml from the test classpath is copied with the given paths
        // changed.
        if (settings.length > 0) {
            FileConfiguration config = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(getClass().getResourceAsStream("/config.yml"), StandardCharsets.UTF_8));
            // Settings come as path and value pairs, e.g. ("character-card-delay-in-seconds", 0);
            // an odd count throws ArrayIndexOutOfBoundsException. Dotted paths such as
            // fields.name.allowed.caps create the nested maps they need.
            for (int i = 0; i < settings.length; i += 2) {
                config.set((String) settings[i], settings[i + 1]);
            }
            // save writes with Files.writeString, which does not create missing parent folders.
            new File(plugins, "Desc").mkdirs();
            config.save(new File(plugins, "Desc/config.yml"));
        }
        // true registers PlaceholderAPI before the plug-in is enabled.
        server = new Server(plugins, true);
        server.enable(getClass().getClassLoader());
    }

    /** Types the line and gives the last message the sender received, without color codes. */
    String say(CommandSender sender, String line) {
        server.dispatch(sender, line);
        // Only the last line is returned, so for a multi-line reply such as a card this is the
        // About line; a sender that received nothing makes this throw IndexOutOfBoundsException.
        return ChatColor.stripColor(sender.received.get(sender.received.size() - 1));
    }

    FileConfiguration data(String file) {
        // Loaded from disk on each call, so it shows what the plug-in last saved; a missing file
        // gives an empty configuration.
        return YamlConfiguration.loadConfiguration(new File(plugins, "Desc/" + file));
    }

    String value(Player player, String field) {
        // Entries are keyed by UUID, which Player derives from the name, so the same name reaches
        // the same entry across joins and servers.
        return data("userdata.yml").getString(player.getUniqueId() + "." + field);
    }

    /**
     * Loads and saves the whole document, so other players' entries stay; a null value removes the
     * path.
     */
    void setUserdata(Player player, String path, Object value) throws Exception {
        FileConfiguration userdata = data("userdata.yml");
        userdata.set(player.getUniqueId() + "." + path, value);
        userdata.save(new File(plugins, "Desc/userdata.yml"));
    }

    @Test
    void enableSavesResourcesLoadsFieldsAndNeedsPlaceholderAPI() throws Exception {
        start();
        DescMain plugin = (DescMain) server.getPluginManager().getPlugin("Desc");
        assertTrue(new File(plugins, "Desc/config.yml").exists() && new File(plugins, "Desc/messages.yml").exists());
        // Field order and aliases come from the shipped config.yml.
        assertEquals(List.of("name", "age", "race", "desc", "origin"), plugin.fields);
        assertEquals(List.of("description", "desc"), plugin.fieldAliases.get("desc"));
        assertTrue(server.getPluginManager().isPluginEnabled(plugin));

        // A server without PlaceholderAPI on the same folder, whose config now exists; the plug-in
        // must end up not enabled.
        server = new Server(plugins, false);
        assertFalse(server.getPluginManager().isPluginEnabled(server.enable(getClass().getClassLoader())));
    }

    @Test
    void noArgumentsShowsHelp() throws Exception {
        start();
        Player alice = server.join("Alice");
        server.dispatch(alice, "/char");
        assertEquals(5, alice.received.size());
        assertEquals("/char about - your own character card", ChatColor.stripColor(alice.received.get(0)));
    }

    @Test
    void aboutShowsOwnCardWithClickableFields() throws Exception {
        start();
        Player alice = server.join("Alice");
        server.dispatch(alice, "/char about");
        assertEquals(4, alice.received.size());
        assertEquals("About: Unremarkable  {hover: Click to change your desc} {click: SUGGEST_COMMAND /char description set }",
                ChatColor.stripColor(alice.received.get(3)));
    }

    @Test
    void cardShowsAnotherPlayersValues() throws Exception {
        start();
        Player alice = server.join("Alice");
        Player bob = server.join("Bob");
        server.dispatch(alice, "/char name set Alicia");
        // The permission check comes before the argument checks: without desc.card Bob is refused
        // even with a valid name.
        assertEquals("You don't have permission to do that.", say(bob, "/char card Alice"));
        bob.permissions.add("desc.card");
        assertEquals("Invalid use. Type /char for help.", say(bob, "/char card"));
        assertEquals("There is no such player.", say(bob, "/char card Carol"));

        bob.received.clear();
        server.dispatch(bob, "/char card Alice");
        // The age is read back from userdata.yml because the join picks it at random.
        assertEquals(List.of("--- Alice ---", "Name: Alicia Age: " + value(alice, "age"), "Race: Human Origin: Unknown",
                "About: Unremarkable"), bob.received.stream().map(ChatColor::stripColor).toList());

        // After quit Alice is only an offline record: the card still has four lines with the
        // header, but the About line ends empty.
        server.quit("Alice");
        assertEquals("About: ", say(bob, "/char card Alice"));
        assertEquals("--- Alice ---", ChatColor.stripColor(bob.received.get(bob.received.size() - 4)));
    }

    @Test
    void setStoresTheValueInUserdata() throws Exception {
        start();
        Player alice = server.join("Alice");
        // The reply echoes the label as typed, here the alias n, while the value is stored under
        // the field name.
        assertEquals("Changed: n->set->Alicia", say(alice, "/char n set Alicia"));
        assertEquals("Alicia", value(alice, "name"));
    }

    @Test
    void viewShowsTheStoredValue() throws Exception {
        start();
        Player alice = server.join("Alice");
        server.dispatch(alice, "/char race set Elf");
        assertEquals("race: Elf", say(alice, "/char race view"));
    }

    @Test
    void overrideSetsAnotherPlayersValueWithPermission() throws Exception {
        start();
        Player alice = server.join("Alice");
        Player bob = server.join("Bob");
        // The console holds every permission node, so it may override another player's field.
        assertEquals("Changed: desc->override[Bob]->Tall and pale", say(server.console, "/char desc override Bob Tall and pale"));
        assertEquals("Tall and pale", value(bob, "desc"));

        assertEquals("You don't have permission to do that.", say(alice, "/char desc override Bob Short"));
        assertEquals("Tall and pale", value(bob, "desc"));
    }

    @Test
    void consoleMayOnlyOverride() throws Exception {
        start();
        // Only override is open to the console; about needs a player.
        assertEquals("Only a player can do that.", say(server.console, "/char about"));
    }

    @Test
    void joinGivesDefaultsAndRandomizerOffsetsOnce() throws Exception {
        start();
        Player alice = server.join("Alice");
        // A first join gives a default age from 20, 30 or 40 and a randomizer offset from 0 to 4.
        assertTrue(List.of("20", "30", "40").contains(value(alice, "age")));
        int offset = data("userdata.yml").getInt(alice.getUniqueId() + ".randomizer.age");
        assertTrue(offset >= 0 && offset < 5);
        assertEquals("Unknown", value(alice, "origin"));

        // A second join must keep existing values; the server hands back the same Player object
        // for the name, so alice stays valid.
        setUserdata(alice, "age", "99");
        setUserdata(alice, "randomizer.age", 77);
        server.join("Alice");
        assertEquals("99", value(alice, "age"));
        assertEquals(77, data("userdata.yml").getInt(alice.getUniqueId() + ".randomizer.age"));
    }

    @Test
    void rightClickSendsTheClickedPlayersCardOnce() throws Exception {
        start("character-card-delay-in-seconds", 0);
        Player alice = server.join("Alice");
        Player bob = server.join("Bob");
        // rightClick fires once for HAND and once for OFF_HAND, yet only four lines arrive, so one
        // card is sent per click.
        server.rightClick(bob, alice);
        assertEquals(4, bob.received.size());
        assertEquals("--- Alice ---", ChatColor.stripColor(bob.received.get(0)));
        assertTrue(alice.received.isEmpty());
    }

    @Test
    void rightClickCardDelay() throws Exception {
        start("character-card-delay-in-seconds", 1);
        Player alice = server.join("Alice");
        Player bob = server.join("Bob");
        // With a one-second delay the second click sends nothing; after sleeping 1.1 s a third
        // click sends another four lines, 8 in all.
        server.rightClick(bob, alice);
        server.rightClick(bob, alice);
        assertEquals(4, bob.received.size());
        Thread.sleep(1100);
        server.rightClick(bob, alice);
        assertEquals(8, bob.received.size());
    }

    @Test
    void rightClickNeedsViewableInfoAndCrouchingWhenSet() throws Exception {
        start("is-player-info-viewable", false);
        Player bob = server.join("Bob");
        server.rightClick(bob, server.join("Alice"));
        assertTrue(bob.received.isEmpty());

        // A second server on the same folder: config.yml is overwritten and both players join
        // afresh on it.
        start("can-view-only-if-crouching", true, "character-card-delay-in-seconds", 0);
        Player alice = server.join("Alice");
        bob = server.join("Bob");
        server.rightClick(bob, alice);
        assertTrue(bob.received.isEmpty());
        bob.sneaking = true;
        server.rightClick(bob, alice);
        assertEquals(4, bob.received.size());
    }

    @Test
    void placeholderAddsOffsetToNumbersAndColorsWithPermission() throws Exception {
        start();
        Player alice = server.join("Alice");
        setUserdata(alice, "age", 170);
        setUserdata(alice, "randomizer.age", 3);
        setUserdata(alice, "name", "&aAli");
        // Without permissions the offset is added, 170 + 3 = 173, and color codes stay as typed.
        assertEquals("173 &aAli", PlaceholderAPI.setPlaceholders(alice, "%orpdesc_age% %orpdesc_name%"));

        alice.permissions.addAll(List.of("desc.randomizer.age", "desc.color.name"));
        // With desc.randomizer.age the stored 170 is shown as is, and desc.color.name turns &a
        // into a section-sign color code.
        assertEquals("170 \u00a7aAli", PlaceholderAPI.setPlaceholders(alice, "%orpdesc_age% %orpdesc_name%"));

        setUserdata(alice, "name", null);
        // A removed value leaves the placeholder untouched.
        assertEquals("%orpdesc_name%", PlaceholderAPI.setPlaceholders(alice, "%orpdesc_name%"));
    }

    @Test
    void setRefusesUnknownAliasesAndUnchangeableFields() throws Exception {
        // With the name field's command list set to Name, the label NAME still matches and is
        // echoed as typed; height is no field and origin can't be changed.
        start("fields.name.command", List.of("Name"));
        Player alice = server.join("Alice");
        assertEquals("There is no such field.", say(alice, "/char height set 180"));
        assertEquals("This field can't be changed.", say(alice, "/char origin set Elsewhere"));
        assertEquals("Changed: NAME->set->Alicia", say(alice, "/char NAME set Alicia"));
    }

    @Test
    void setChecksAllowedCharactersAndValues() throws Exception {
        start();
        Player alice = server.join("Alice");
        // Digits are refused in name, < in desc, and race values match case exactly, so elf is
        // refused while Elf is offered.
        assertTrue(say(alice, "/char name set Al1cia").startsWith("Only these characters are allowed: a, b, c"));
        assertEquals("This character is not allowed: <", say(alice, "/char desc set a<b"));
        assertEquals("Choose one of: Human, Elf, Dwarf", say(alice, "/char race set elf"));
        assertEquals("Changed: name->set->Alicia", say(alice, "/char name set Alicia"));

        // With these settings Alicia is refused, Q is refused in desc and race accepts lowercase
        // elf.
        start("fields.name.allowed.caps", true, "fields.desc.allowed.caps", true, "fields.desc.allowed.values", "Q",
                "fields.race.allowed.caps", false);
        alice = server.join("Alice");
        assertTrue(say(alice, "/char name set Alicia").startsWith("Only these characters are allowed: a, b, c"));
        assertEquals("This character is not allowed: Q", say(alice, "/char desc set QQQ"));
        assertEquals("Changed: race->set->elf", say(alice, "/char race set elf"));
    }

    @Test
    void setChecksSpacesAndLengths() throws Exception {
        start();
        Player alice = server.join("Alice");
        assertEquals("No spaces are allowed in this field.", say(alice, "/char name set Al Bo"));
        // Lengths are counted without color codes: &aAl is 2 characters, below 3, and the
        // 17-letter value is above 16. Without color permission &ab is stored as b.
        assertEquals("The value needs at least 3 characters.", say(alice, "/char name set &aAl"));
        assertEquals("The value may have at most 16 characters.", say(alice, "/char name set abcdefghijklmnopq"));
        assertEquals("Changed: desc->set->b", say(alice, "/char desc set &ab"));
    }

    @Test
    void setDelayUnlessBypassed() throws Exception {
        start();
        Player alice = server.join("Alice");
        Player bob = server.join("Bob");
        server.dispatch(alice, "/char desc set Tall");
        // The cooldown is stored in cooldowns.yml under the UUID and field; a second change within
        // 30 s is refused.
        assertTrue(data("cooldowns.yml").getLong(alice.getUniqueId() + ".desc") > 0);
        assertEquals("Wait 30 more seconds before you change this field.", say(alice, "/char desc set Short"));

        // desc.bypass-delay lets Bob change the field twice in a row.
        bob.permissions.add("desc.bypass-delay");
        server.dispatch(bob, "/char desc set Tall");
        assertEquals("Changed: desc->set->Short", say(bob, "/char desc set Short"));
    }

    @Test
    void setStripsColorCodesWithoutPermission() throws Exception {
        start();
        Player alice = server.join("Alice");
        Player bob = server.join("Bob");
        bob.permissions.add("desc.color.name");
        server.dispatch(alice, "/char name set &aAlicia");
        server.dispatch(bob, "/char name set &aRobert");
        // Without desc.color.name the code is stripped; with it, &a is stored as a section-sign
        // color code.
        assertEquals("Alicia", value(alice, "name"));
        assertEquals("\u00a7aRobert", value(bob, "name"));
    }
}
