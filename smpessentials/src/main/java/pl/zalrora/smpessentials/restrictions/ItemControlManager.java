/*
 * Enforces per-material use cooldowns and per-player inventory limits from the item-controls
 * config section. tryUse records the time of each allowed use in the shared lastUse map and
 * refuses repeats until the configured seconds pass, while enforceAllLimits and enforceLimit count
 * a player's matching items and remove any surplus. Each check rereads config, so edits apply
 * without a reload, and the bypass permission skips both features.
 */
package pl.zalrora.smpessentials.restrictions;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import pl.zalrora.smpessentials.config.ConfigManager;
import pl.zalrora.smpessentials.config.MessageManager;
import pl.zalrora.smpessentials.util.InventoryItemScanner;
import pl.zalrora.smpessentials.util.ItemUtil;
import pl.zalrora.smpessentials.util.MaterialUtil;

public class ItemControlManager {
    private final ConfigManager configManager;
    private final MessageManager messageManager;
    /**
     * Player id to material to the time in milliseconds of the last use that was let through.
     */
    private final Map<UUID, Map<Material, Long>> lastUse = new HashMap<>();
    private static final long SAME_ACTION_GRACE_MS = 350L;

    public ItemControlManager(ConfigManager configManager, MessageManager messageManager) {
        this.configManager = configManager;
        this.messageManager = messageManager;
    }

    public boolean tryUse(Player player, ItemStack item) {
        if (!enabled() || ItemUtil.isAir(item) || player.hasPermission("smpessentials.bypass.limits")) return true;
        return tryUse(player, item.getType());
    }

    public boolean tryUse(Player player, Material material) {
        if (!enabled() || material == null || player.hasPermission("smpessentials.bypass.limits")) return true;
        int seconds = cooldownSeconds(material);
        if (seconds <= 0) return true;
        long now = System.currentTimeMillis();
        // computeIfAbsent creates the player's map here, so the get that stores the new time never
        // returns null; a missing entry reads as 0, meaning never used.
        long last = lastUse.computeIfAbsent(player.getUniqueId(), ignored -> new HashMap<>()).getOrDefault(material, 0L);
        // Several events fired by one action shortly after the recorded use are let through
        if (last > 0 && now - last <= SAME_ACTION_GRACE_MS) return true;
        // Example: with a 5 second cooldown and a use 2300 ms ago, 2700 ms remain, shown rounded
        // up as 3 seconds; a use inside the grace window returned earlier and left the stored time
        // unchanged.
        long remainingMillis = (last + seconds * 1000L) - now;
        if (remainingMillis > 0) {
            long remaining = Math.max(1L, (long) Math.ceil(remainingMillis / 1000.0));
            messageManager.send(player, "messages.item-cooldown-active", Map.of("material", material.name(), "time", String.valueOf(remaining)));
            return false;
        }
        // Only allowed uses start a new cooldown; refused attempts keep the old time.
        lastUse.get(player.getUniqueId()).put(material, now);
        return true;
    }

    public void enforceAllLimits(Player player) {
        if (!enabled() || player.hasPermission("smpessentials.bypass.limits")) return;
        ConfigurationSection section = configManager.getConfig().getConfigurationSection("item-controls.limits");
        if (section == null) return;
        for (String key : section.getKeys(false)) {
            // Keys that don't parse as a material are skipped.
            MaterialUtil.parse(key).ifPresent(material -> enforceLimit(player, material));
        }
    }

    public void enforceLimit(Player player, Material material) {
        int limit = limit(material);
        // -1 means no limit, and limit returns it whenever the feature is off; a limit of 0
        // removes every matching item. The permission is checked again because enforceLimit is
        // public and can be called directly.
        if (limit < 0 || player.hasPermission("smpessentials.bypass.limits")) return;
        int total = InventoryItemScanner.count(player.getInventory(), item -> item.getType() == material);
        // Example: a limit of 16 with 20 held removes 4; matching is by material only, so every
        // item of that type counts.
        int excess = total - limit;
        if (excess <= 0) return;
        InventoryItemScanner.removeAmount(player.getInventory(), item -> item.getType() == material, excess);
        player.updateInventory();
        messageManager.send(player, "messages.item-limit-reached", Map.of("material", material.name(), "amount", String.valueOf(limit)));
    }

    public int limit(Material material) {
        if (!enabled()) return -1;
        return configManager.getConfig().getInt("item-controls.limits." + material.name() + ".max-per-player", -1);
    }

    public int cooldownSeconds(Material material) {
        if (!enabled()) return -1;
        return configManager.getConfig().getInt("item-controls.cooldowns." + material.name() + ".seconds", -1);
    }

    private boolean enabled() {
        return configManager.getConfig().getBoolean("item-controls.enabled", true);
    }
}
