/*
 * On join, seeds userdata.yml for every configured field: a random offset that is stored once, and
 * a random default value for a field the player has no value for. On a main-hand right-click of
 * another online player, sends the clicker the on-right-click lines, with '&' colors translated
 * and placeholders filled in for the clicked player. A per-clicker cooldown kept in the plugin's
 * CooldownManager limits how often the card is shown, and a config switch can require the clicker
 * to be sneaking.
 */
package bellaza.desc.listeners;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.EquipmentSlot;

import bellaza.desc.DescMain;
import bellaza.desc.utils.PlaceholderUtils;

public class Listener_DescListener implements Listener {

    DescMain plugin;
    public Listener_DescListener(DescMain plugin) { this.plugin = plugin; }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {

        // The file is loaded and saved once per field; if it cannot be created, the remaining
        // fields are skipped.
        for ( String field : plugin.fields ) {

            File userdataFile = new File(plugin.getDataFolder(), "userdata.yml");

            if ( !userdataFile.exists() ) {
                try {
                    userdataFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }

            FileConfiguration userdata = YamlConfiguration.loadConfiguration(userdataFile);

            if ( plugin.getConfig().get("fields." + field + ".randomizer" ) != null ) {

                // The offset is only drawn when the randomizer is above 0 and none is stored yet,
                // so it stays fixed across joins; nextInt(10) gives 0 to 9.
                if ( plugin.getConfig().getInt("fields." + field + ".randomizer" ) > 0 && userdata.get(event.getPlayer().getUniqueId().toString() + ".randomizer." + field) == null) {
                    Random rand = new Random();

                    int randInt = rand.nextInt(plugin.getConfig().getInt("fields." + field + ".randomizer"));

                    userdata.set(event.getPlayer().getUniqueId().toString() + ".randomizer." + field, randInt);
                }

            }


            if ( userdata.get(event.getPlayer().getUniqueId().toString() + "." + field) == null ) {

                Random rand = new Random();
                // getStringList yields an empty list when the key is missing, so a field with no
                // defaults stays unset. From ["tall", "short"] either entry is picked with equal
                // chance.
                List<String> givenList = plugin.getConfig().getStringList("fields." + field + ".default-value");

                if ( !givenList.isEmpty() ) {
                    userdata.set(event.getPlayer().getUniqueId().toString() + "." + field,
                            givenList.get(rand.nextInt(givenList.size())));
                }
            }

            try {
                // Saved on each pass, even when nothing was set.
                userdata.save(userdataFile);
            } catch (IOException e) {
                e.printStackTrace();
            }


        }

    }

    @EventHandler
    public void onPlayerRightClickOthers(PlayerInteractEntityEvent event){

        // The event fires once for each hand, so skipping the off hand sends one card per click.
        if (event.getHand() == EquipmentSlot.OFF_HAND) {
            return;
        }

        if ( !plugin.getConfig().getBoolean("is-player-info-viewable") ) {
            return;
        }

        if ( event.getRightClicked() instanceof Player ) {
            Player sPlayer = (Player) event.getRightClicked();

            if ( !plugin.getServer().getOnlinePlayers().contains(sPlayer) ) {
                return;
            }

            if ( !plugin.getConfig().getBoolean("can-view-only-if-crouching") ) {

                // A clicker with no recorded cooldown reads 0, so elapsed spans the whole epoch
                // and the first click always passes.
                long elapsed = System.currentTimeMillis() - plugin.cooldownManager.getCooldown(event.getPlayer().getUniqueId().toString());

                // With no delay configured, elapsed becomes the current time and getInt reads 0,
                // so the check always passes.
                if ( plugin.getConfig().get("character-card-delay-in-seconds") == null ) {
                    elapsed = System.currentTimeMillis();
                }

                // Seconds are truncated: with a delay of 3 and 2999 ms elapsed, 2 < 3 and the card
                // is withheld.
                if ( TimeUnit.MILLISECONDS.toSeconds(elapsed) >= plugin.getConfig().getInt("character-card-delay-in-seconds") ) {

                    plugin.cooldownManager.setCooldown(event.getPlayer().getUniqueId(), System.currentTimeMillis());

                    List<String> messageList = plugin.getConfig().getStringList("on-right-click");

                    for ( String sInput : messageList ) {
                        // Colors are translated before placeholders are filled, so codes inside
                        // field values follow the expansion's own permission rule.
                        String input = ChatColor.translateAlternateColorCodes('&', sInput);

                        event.getPlayer().sendMessage(PlaceholderUtils.replacePlaceholders(input, sPlayer, sPlayer.getName(), sPlayer.getDisplayName()));
                    }

                }

            } else {

                long elapsed = System.currentTimeMillis() - plugin.cooldownManager.getCooldown(event.getPlayer().getUniqueId().toString());

                if ( plugin.getConfig().get("character-card-delay-in-seconds") == null ) {
                    elapsed = System.currentTimeMillis();
                }

                if ( TimeUnit.MILLISECONDS.toSeconds(elapsed) >= plugin.getConfig().getInt("character-card-delay-in-seconds") ) {

                    // The cooldown restarts before the sneak check, so a non-sneaking click that
                    // passes the delay still resets it.
                    plugin.cooldownManager.setCooldown(event.getPlayer().getUniqueId(), System.currentTimeMillis());

                    if (event.getPlayer().isSneaking()) {

                        List<String> messageList = plugin.getConfig().getStringList("on-right-click");

                        for ( String sInput : messageList ) {
                            String input = ChatColor.translateAlternateColorCodes('&', sInput);

                            event.getPlayer().sendMessage(PlaceholderUtils.replacePlaceholders(input, sPlayer, sPlayer.getName(), sPlayer.getDisplayName()));
                        }
                    }

                }

            }

        }

    }

}
