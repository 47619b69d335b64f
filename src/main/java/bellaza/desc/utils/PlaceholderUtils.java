/*
 * Fills player placeholders into message text, either as one string or as a list of chat
 * components. Both methods first swap {player$user} and {player$displayName} and then let
 * PlaceholderAPI resolve the rest. In the component form, each word that resolves as
 * %orpdesc_<field>% becomes hoverable text that suggests the field's change command when clicked.
 */
package bellaza.desc.utils;

import java.util.ArrayList;

import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

import bellaza.desc.DescMain;

public class PlaceholderUtils {

    public static String replacePlaceholders(String input, OfflinePlayer player, String player_user, String player_displayName) {
        String returnS = input;

        returnS = returnS.replace("{player$user}", player_user);
        returnS = returnS.replace("{player$displayName}", player_displayName);

        // This resolves every remaining %...% token for the player, including the orpdesc fields.
        returnS = PlaceholderAPI.setPlaceholders(player, returnS);

        return returnS;
    }

    public static ArrayList<TextComponent> replacePlaceholdersWithClickableButtons(DescMain plugin, String input, Player player, String player_user, String player_displayName){
        ArrayList<TextComponent> returnT = new ArrayList<>();

        String returnS = input;

        returnS = returnS.replace("{player$user}", player_user);
        returnS = returnS.replace("{player$displayName}", player_displayName);

        boolean plainWord;
        // A placeholder counts only as a whole space-separated word: "%orpdesc_age%," does not end
        // with "%" and is resolved as plain text. A space component follows every word, the last
        // one included.
        for(String s : returnS.split(" ")) {
            plainWord = false;

            // Matching is done on the color-stripped word so a colored placeholder still counts,
            // while resolution uses the word with its codes.
            String c = ChatColor.stripColor(s);

            if(c.startsWith("%orpdesc_") && c.endsWith("%")) {
                String p = PlaceholderAPI.setPlaceholders(player, s);

                // Unchanged text means PlaceholderAPI did not resolve the word, so it is shown
                // plainly; for "%orpdesc_age%", n becomes "age".
                if(!s.equals(p)) {
                    String n = c.replace("orpdesc_", "").replace("%", "");

                    TextComponent st = new TextComponent(TextComponent.fromLegacyText(p));

                    st.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                            new ComponentBuilder(plugin.colorize(plugin.getMessages().getString("click-to-change")
                                    .replace("{v}", n)))
                                    .create()));

                    st.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                            "/char " + plugin.getConfig().getStringList("fields." + n + ".command").get(0) + " set "));

                    returnT.add(st);
                }
                else {
                    plainWord = true;
                }
            }
            else {
                plainWord = true;
            }

            if(plainWord) {
                s = PlaceholderAPI.setPlaceholders(player, s);
                returnT.add(new TextComponent(s));
            }

            returnT.add(new TextComponent(" "));
        }

        return returnT;
    }
}
