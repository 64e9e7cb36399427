/*
 * Builds from the config the materials players may not hold, the materials they may not craft, and
 * a map from each listed material to its group, then answers lookups and permission checks against
 * them. reload clears and rebuilds all three collections, so lookups show a config change only
 * after it runs. groupEnabled and the enforcement flags are instead read from the config on every
 * call. enforceBlockedItems removes blocked stacks from a player's inventory unless both
 * enforcement flags are off or the player has the item bypass.
 */
package pl.zalrora.smpessentials.restrictions;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

import pl.zalrora.smpessentials.SMPEssentialsPlugin;
import pl.zalrora.smpessentials.config.ConfigManager;
import pl.zalrora.smpessentials.util.InventoryItemScanner;
import pl.zalrora.smpessentials.util.MaterialUtil;

public class RestrictionManager {
    private final SMPEssentialsPlugin plugin;
    private final ConfigManager configManager;
    private final Set<Material> blockedItems = EnumSet.noneOf(Material.class);
    private final Set<Material> blockedRecipes = EnumSet.noneOf(Material.class);
    private final Map<Material, String> materialGroups = new EnumMap<>(Material.class);

    public RestrictionManager(SMPEssentialsPlugin plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    /**
     * Clears everything first, so a material dropped from the config stops being blocked after a
     * reload.
     */
    public void reload() {
        blockedItems.clear();
        blockedRecipes.clear();
        materialGroups.clear();

        ConfigurationSection groups = configManager.getConfig().getConfigurationSection("blocked-groups");
        if (groups != null) {
            for (String group : groups.getKeys(false)) {
                String base = "blocked-groups." + group;
                List<Material> materials = MaterialUtil.parseList(configManager.getConfig().getStringList(base + ".materials"), plugin.getLogger(), base + ".materials");
                // Materials are mapped to their group even when the group is disabled, so messages
                // can still name the group. A material listed under two groups keeps the group
                // processed last, because put overwrites.
                for (Material material : materials) materialGroups.put(material, group);
                // A disabled group adds nothing to either set.
                if (!configManager.getConfig().getBoolean(base + ".enabled", false)) continue;

                boolean blockPossession = shouldBlockPossession(group, base);
                if (blockPossession) blockedItems.addAll(materials);

                // Only the mace group has its own crafting flag; other groups reach the recipe set
                // only through the last step.
                if (group.equals("mace") && configManager.getConfig().getBoolean(base + ".block-crafting", true)) {
                    blockedRecipes.addAll(materials);
                }
            }
        }

        if (configManager.getConfig().getBoolean("custom-blocked-items.enabled", true)) {
            blockedItems.addAll(MaterialUtil.parseList(configManager.getConfig().getStringList("custom-blocked-items.materials"), plugin.getLogger(), "custom-blocked-items.materials"));
        }
        if (configManager.getConfig().getBoolean("custom-blocked-recipes.enabled", true)) {
            blockedRecipes.addAll(MaterialUtil.parseList(configManager.getConfig().getStringList("custom-blocked-recipes.outputs"), plugin.getLogger(), "custom-blocked-recipes.outputs"));
        }
        // This runs last, so custom blocked items are copied into the recipe set along with the
        // group items.
        if (configManager.getConfig().getBoolean("restrictions.block-crafting-of-blocked-items", true)) {
            blockedRecipes.addAll(blockedItems);
        }
    }

    public boolean isBlockedItem(Material material) {
        return material != null && blockedItems.contains(material);
    }

    public boolean isBlockedRecipe(Material material) {
        return material != null && blockedRecipes.contains(material);
    }

    /**
     * Read-only views over the live sets, so callers see the contents left by the latest reload.
     */
    public Set<Material> blockedItems() {
        return Collections.unmodifiableSet(blockedItems);
    }

    public Set<Material> blockedRecipes() {
        return Collections.unmodifiableSet(blockedRecipes);
    }

    public boolean hasItemBypass(Player player) {
        return hasBypass(player, "smpessentials.bypass.items");
    }

    public boolean hasCraftingBypass(Player player) {
        return hasBypass(player, "smpessentials.bypass.crafting");
    }

    public boolean hasElytraBypass(Player player) {
        return hasBypass(player, "smpessentials.bypass.elytra");
    }

    public boolean hasTotemBypass(Player player) {
        return hasBypass(player, "smpessentials.bypass.totem");
    }

    public boolean hasPearlBypass(Player player) {
        return hasBypass(player, "smpessentials.bypass.pearls");
    }

    public boolean hasShieldBypass(Player player) {
        return hasBypass(player, "smpessentials.bypass.shield");
    }

    /**
     * Reads the config on each call, defaulting to false, so unlike the sets it does not wait for
     * a reload.
     */
    public boolean groupEnabled(String group) {
        return configManager.getConfig().getBoolean("blocked-groups." + group + ".enabled", false);
    }

    public String groupOf(Material material) {
        return materialGroups.get(material);
    }

    /**
     * Returns early only when both flags are false; both default to true. An inventory update is
     * sent only when a stack was actually removed.
     */
    public void enforceBlockedItems(Player player) {
        if (!configManager.getConfig().getBoolean("restrictions.strict-blocked-items", true)
            && !configManager.getConfig().getBoolean("restrictions.remove-blocked-items-from-inventory", true)) {
            return;
        }
        if (hasItemBypass(player)) return;
        boolean changed = InventoryItemScanner.removeMatching(player.getInventory(), item -> isBlockedItem(item.getType()));
        if (changed) player.updateInventory();
    }

    public void enforceBlockedItemsForOnlinePlayers() {
        for (Player player : Bukkit.getOnlinePlayers()) enforceBlockedItems(player);
    }

    /**
     * The master switch comes first: when bypass-permission-enabled is false, no player bypasses,
     * whatever permissions they hold.
     */
    private boolean hasBypass(Player player, String permission) {
        return configManager.getConfig().getBoolean("restrictions.bypass-permission-enabled", true) && player.hasPermission(permission);
    }

    /**
     * Each built-in group has its own flag for whether possession is blocked. Elytra is inverted:
     * with allow-possession set to true, elytra stay out of the blocked set. Shields are blocked
     * if either block-usage or block-offhand is true. Any group not named here always blocks
     * possession.
     */
    private boolean shouldBlockPossession(String group, String base) {
        return switch (group) {
            case "elytra" -> !configManager.getConfig().getBoolean(base + ".allow-possession", false);
            case "ender-pearls" -> configManager.getConfig().getBoolean(base + ".block-throwing", true);
            case "totems" -> configManager.getConfig().getBoolean(base + ".block-activation", true);
            case "shields" -> configManager.getConfig().getBoolean(base + ".block-usage", true) || configManager.getConfig().getBoolean(base + ".block-offhand", true);
            case "mace" -> configManager.getConfig().getBoolean(base + ".block-usage", true);
            default -> true;
        };
    }
}
