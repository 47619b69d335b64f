// Stand-in for the Bukkit server API: a player who joined the stand-in server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender implements Entity, OfflinePlayer {

    private final UUID uuid;
    public boolean sneaking;

    public Player(String name) {
        super(name, false);
        // The same name always gets the same UUID, as on a server without sign-in.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getDisplayName() {
        return getName();
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {

        /** Kept as its text, then the hover text and click action of each part that has them. */
        public void sendMessage(BaseComponent component) {
            StringBuilder text = new StringBuilder(component.toPlainText());
            describeParts(component, text);
            Player.this.sendMessage(text.toString());
        }

        private void describeParts(BaseComponent part, StringBuilder text) {
            if (part.getHoverEvent() != null) {
                Object hover = ((Text) part.getHoverEvent().getContents().get(0)).getValue();
                text.append(" {hover: ").append(hover instanceof BaseComponent[]
                        ? BaseComponent.toPlainText((BaseComponent[]) hover) : hover).append('}');
            }
            if (part.getClickEvent() != null) {
                text.append(" {click: ").append(part.getClickEvent().getAction()).append(' ')
                        .append(part.getClickEvent().getValue()).append('}');
            }
            if (part.getExtra() != null) {
                for (BaseComponent extra : part.getExtra()) {
                    describeParts(extra, text);
                }
            }
        }
    }
}
