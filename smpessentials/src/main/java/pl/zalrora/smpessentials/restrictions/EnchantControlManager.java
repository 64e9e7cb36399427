/*
 * Holds the enchantment caps read from config and strips or lowers any enchantment at or above its
 * cap. reload fills the shared blocked map, isBlocked and sanitize read it, and enforce runs
 * sanitize over a whole inventory, so reload must run before any cap takes effect. Every public
 * check rereads the enabled flag, so turning the feature off stops enforcement at once without a
 * reload.
 */
package pl.zalrora.smpessentials.restrictions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

import pl.zalrora.smpessentials.config.ConfigManager;
import pl.zalrora.smpessentials.util.EnchantUtil;
import pl.zalrora.smpessentials.util.InventoryItemScanner;
import pl.zalrora.smpessentials.util.ItemUtil;

public class EnchantControlManager {
    private final ConfigManager configManager;
    /**
     * Maps each capped enchantment to its lowest blocked level; any level below it is allowed.
     */
    private final Map<Enchantment, Integer> blocked = new HashMap<>();

    public EnchantControlManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    public void reload() {
        blocked.clear();
        if (!enabled()) return;
        ConfigurationSection section = configManager.getConfig().getConfigurationSection("enchant-controls.blocked");
        if (section == null) return;
        for (String key : section.getKeys(false)) {
            EnchantUtil.parse(key).ifPresent(enchantment -> {
                // A min-level of 0 or below is raised to 1, which blocks every level of that
                // enchantment; keys EnchantUtil cannot parse are skipped.
                int level = Math.max(1, section.getInt(key + ".min-level", 1));
                blocked.put(enchantment, level);
            });
        }
    }

    public boolean isBlocked(Enchantment enchantment, int level) {
        // containsKey is tested first, so get never unboxes null for an uncapped enchantment.
        return enabled() && blocked.containsKey(enchantment) && level >= blocked.get(enchantment);
    }

    public Map<Enchantment, Integer> blocked() {
        // Callers get an immutable snapshot and cannot change the caps through it.
        return Map.copyOf(blocked);
    }

    public boolean sanitize(ItemStack item) {
        if (!enabled() || ItemUtil.isAir(item)) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;
        boolean changed = false;

        // Blocked enchantments are downgraded to the highest allowed level, or removed
        for (Map.Entry<Enchantment, Integer> entry : item.getEnchantments().entrySet()) {
            if (isBlocked(entry.getKey(), entry.getValue())) {
                // With min-level 4 a level 5 enchantment becomes level 3; with min-level 1
                // allowedLevel is 0 and the enchantment is only removed.
                int allowedLevel = blocked.get(entry.getKey()) - 1;
                item.removeEnchantment(entry.getKey());
                if (allowedLevel > 0) item.addUnsafeEnchantment(entry.getKey(), allowedLevel);
                changed = true;
            }
        }

        // getItemMeta hands out a copy, so it is read again after the first loop changed the item;
        // writing back the older copy would undo those changes.
        meta = item.getItemMeta();
        // Stored enchantments, as on enchanted books, live in the meta and are capped the same
        // way.
        if (meta instanceof EnchantmentStorageMeta storageMeta) {
            Iterator<Map.Entry<Enchantment, Integer>> iterator = storageMeta.getStoredEnchants().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Enchantment, Integer> entry = iterator.next();
                if (isBlocked(entry.getKey(), entry.getValue())) {
                    int allowedLevel = blocked.get(entry.getKey()) - 1;
                    storageMeta.removeStoredEnchant(entry.getKey());
                    if (allowedLevel > 0) storageMeta.addStoredEnchant(entry.getKey(), allowedLevel, true);
                    changed = true;
                }
            }
            if (changed) item.setItemMeta(storageMeta);
        }
        return changed;
    }

    public void enforce(Player player) {
        if (!enabled() || player.hasPermission("smpessentials.bypass.enchants")) return;
        // True when sanitize changed any item, and only then is the client resynced.
        boolean changed = InventoryItemScanner.apply(player.getInventory(), this::sanitize);
        if (changed) player.updateInventory();
    }

    public void enforceOnlinePlayers() {
        for (Player player : Bukkit.getOnlinePlayers()) enforce(player);
    }

    private boolean enabled() {
        return configManager.getConfig().getBoolean("enchant-controls.enabled", true);
    }
}
