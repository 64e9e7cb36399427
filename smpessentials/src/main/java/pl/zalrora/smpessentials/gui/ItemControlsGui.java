/*
 * Summarises two config sections in one six-row menu: per-player item limits in slots 0-21 and
 * item-use cooldowns in slots 27-44. In each section the keys are sorted alphabetically and parsed
 * with MaterialUtil. Keys that do not parse are skipped without using a slot. The shown number is
 * re-read from config under the parsed material's name, with 0 as the default. The bottom row
 * holds panes and a Back arrow at 49. Clicks are matched by the "item-controls" holder id, always
 * cancelled, and only Back acts.
 */
package pl.zalrora.smpessentials.gui;

import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

import pl.zalrora.smpessentials.config.ConfigManager;
import pl.zalrora.smpessentials.util.MaterialUtil;
import pl.zalrora.smpessentials.util.SoundUtil;
import pl.zalrora.smpessentials.util.TextUtil;

public class ItemControlsGui implements Listener {
    private final ConfigManager configManager;
    /**
     * Set after construction; without it Back does nothing.
     */
    private MainMenuGui mainMenuGui;

    public ItemControlsGui(ConfigManager configManager) {
        this.configManager = configManager;
    }

    public void setMainMenuGui(MainMenuGui mainMenuGui) {
        this.mainMenuGui = mainMenuGui;
    }

    public void open(Player player) {
        Inventory inventory = Bukkit.createInventory(new GuiHolder("item-controls"), 54, TextUtil.component("<gold>Limits & Cooldowns"));
        fill(inventory);
        int limitSlot = 0;
        // Null when the config has no such section, in which case the limits area stays empty.
        ConfigurationSection limits = configManager.getConfig().getConfigurationSection("item-controls.limits");
        if (limits != null) {
            // getKeys(false) returns only the direct children, one per material, not their nested
            // settings such as max-per-player.
            for (String key : limits.getKeys(false).stream().sorted().toList()) {
                // Caps limits at 22 entries, slots 0-21; slots 22-26 stay empty as a gap before
                // the cooldowns begin at the start of the fourth row.
                if (limitSlot >= 22) {
                    break;
                }
                Optional<Material> parsed = MaterialUtil.parse(key);
                // Skipped keys do not advance limitSlot, so an unparseable key leaves no hole in
                // the layout.
                if (parsed.isEmpty()) {
                    continue;
                }
                Material material = parsed.get();
                // The value path is rebuilt from material.name() rather than the raw key, so a key
                // written differently from the enum name reads the default 0.
                inventory.setItem(limitSlot++, GuiItemBuilder.of(material)
                        .name("<yellow>Limit: <white>" + material.name())
                        .lore("<gray>Max per player: <white>" + configManager.getConfig().getInt("item-controls.limits." + material.name() + ".max-per-player", 0), "<dark_gray>Includes bundles and shulkers.", "<yellow>/smp limit " + material.name() + " <amount|off>")
                        .build());
            }
        }

        // 27 is the first slot of the fourth row, which keeps the two sections visually apart.
        int cooldownSlot = 27;
        ConfigurationSection cooldowns = configManager.getConfig().getConfigurationSection("item-controls.cooldowns");
        if (cooldowns != null) {
            for (String key : cooldowns.getKeys(false).stream().sorted().toList()) {
                // Eighteen cooldown slots, 27-44, end just before the bottom bar.
                if (cooldownSlot >= 45) {
                    break;
                }
                Optional<Material> parsed = MaterialUtil.parse(key);
                // As with limits, an invalid key is passed over without using a slot.
                if (parsed.isEmpty()) {
                    continue;
                }
                Material material = parsed.get();
                // Seconds are read under item-controls.cooldowns.<NAME>.seconds, and 0 is shown
                // when no value is found there.
                inventory.setItem(cooldownSlot++, GuiItemBuilder.of(material)
                        .name("<aqua>Cooldown: <white>" + material.name())
                        .lore("<gray>Seconds: <white>" + configManager.getConfig().getInt("item-controls.cooldowns." + material.name() + ".seconds", 0), "<dark_gray>Applies when players use the item.", "<yellow>/smp cooldown " + material.name() + " <seconds|off>")
                        .build());
            }
        }

        // Overwrites the pane at slot 49 that fill placed.
        inventory.setItem(49, GuiItemBuilder.of(Material.ARROW).name("<yellow>Back").lore("<gray>Return to SMP Essentials.").build());
        player.openInventory(inventory);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Ignores clicks unless a player clicked while the top inventory carries the
        // "item-controls" holder.
        if (!(event.getWhoClicked() instanceof Player player) || !(event.getView().getTopInventory().getHolder() instanceof GuiHolder holder) || !holder.id().equals("item-controls")) {
            return;
        }
        // Cancelled for all slots, so the displayed material items cannot be taken.
        event.setCancelled(true);
        SoundUtil.click(player, configManager);
        if (event.getRawSlot() == 49 && mainMenuGui != null) {
            mainMenuGui.open(player);
        }
    }

    private void fill(Inventory inventory) {
        // Fills only the bottom row; unused slots in either section stay empty.
        for (int i = 45; i < 54; i++) {
            inventory.setItem(i, GuiItemBuilder.of(Material.BLACK_STAINED_GLASS_PANE).name("<dark_gray>").build());
        }
    }
}
