/*
 * Keeps each player's last-use timestamp in memory, keyed by UUID string; a time below 1 removes
 * the entry, and players without one read 0.
 */
package bellaza.desc.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CooldownManager {
    private final Map<String, Long> cooldowns = new HashMap<>();

    public void setCooldown(UUID player, long time) {
        String uuid = player.toString();
        if (time < 1) {
            this.cooldowns.remove(uuid);
        } else {
            cooldowns.put(uuid, time);
        }
    }

    public long getCooldown(String uuid) {
        return this.cooldowns.getOrDefault(uuid, 0L);
    }
}
