package bellaza.desc.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CooldownManager {
    private final Map<String, Long> cooldowns = new HashMap<>();

    public void setCooldown(UUID player, long time) {
        String uuid = player.toString();
        String finalMsg = uuid;
        // A time below 1 clears the entry, which getCooldown then reports as 0.
        if (time < 1) {
            this.cooldowns.remove(finalMsg);
        } else {
            cooldowns.put(finalMsg, time);
        }
    }

    /**
     * Keys are UUID strings, matching what setCooldown stores.
     */
    public long getCooldown(String total) {
        return (Long)this.cooldowns.getOrDefault(total, 0L);
    }
}
