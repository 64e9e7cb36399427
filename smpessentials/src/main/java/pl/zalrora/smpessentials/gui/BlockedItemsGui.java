/*
 * Builds a six-row chest menu that lists every material RestrictionManager reports as blocked,
 * sorted by enum name, in the top five rows. The bottom row holds glass panes and a Back arrow at
 * slot 49. The click listener recognises the menu by its GuiHolder id "blocked-items" and cancels
 * every click while it is open. Only the Back slot does anything, and it works only once
 * setMainMenuGui has been called.
 */
package pl.zalrora.smpessentials.gui;

import java.util.Comparator;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

import pl.zalrora.smpessentials.config.ConfigManager;
import pl.zalrora.smpessentials.restrictions.RestrictionManager;
import pl.zalrora.smpessentials.util.MaterialUtil;
import pl.zalrora.smpessentials.util.SoundUtil;
import pl.zalrora.smpessentials.util.TextUtil;

public class BlockedItemsGui implements Listener {
    private final ConfigManager configManager;
    private final RestrictionManager restrictionManager;
    /**
     * Set after construction through setMainMenuGui; while null, the Back button only plays the
     * click sound.
     */
    private MainMenuGui mainMenuGui;

    public BlockedItemsGui(ConfigManager configManager, RestrictionManager restrictionManager) {
        this.configManager = configManager;
        this.restrictionManager = restrictionManager;
    }

    public void setMainMenuGui(MainMenuGui mainMenuGui) {
        this.mainMenuGui = mainMenuGui;
    }

    public void open(Player player) {
        // 54 slots means six rows of nine: slots 0-44 for entries and 45-53 for the bottom bar.
        Inventory inventory = Bukkit.createInventory(new GuiHolder("blocked-items"), 54, TextUtil.component("<red>Blocked Items"));
        fill(inventory);
        int slot = 0;
        // Sorting by enum name gives a stable alphabetical order, for example DIAMOND before
        // ELYTRA, whatever order the returned collection has.
        for (Material material : restrictionManager.blockedItems().stream().sorted(Comparator.comparing(Enum::name)).toList()) {
            // A 46th material would spill into the bottom bar, so blocked materials past the first
            // 45 are simply not shown.
            if (slot >= 45) {
                break;
            }
            inventory.setItem(slot++, GuiItemBuilder.of(material)
                    .name("<red>" + MaterialUtil.nice(material))
                    .lore("<gray>This material is currently blocked.", "<dark_gray>Use /smp unblockitem " + material.name(), "<yellow>Commands edit exact materials.")
                    .build());
        }
        // Set after fill so it replaces the glass pane at slot 49, the centre of the bottom row.
        inventory.setItem(49, GuiItemBuilder.of(Material.ARROW).name("<yellow>Back").lore("<gray>Return to SMP Essentials.").build());
        player.openInventory(inventory);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Returns unless a player clicked while this menu is the top inventory; the id check keeps
        // other GuiHolder menus out.
        if (!(event.getWhoClicked() instanceof Player player) || !(event.getView().getTopInventory().getHolder() instanceof GuiHolder holder) || !holder.id().equals("blocked-items")) {
            return;
        }
        // Every click is cancelled, including clicks in the player's own inventory below, so no
        // item can be moved while the menu is open.
        event.setCancelled(true);
        SoundUtil.click(player, configManager);
        if (event.getRawSlot() == 49 && mainMenuGui != null) {
            mainMenuGui.open(player);
        }
    }

    private void fill(Inventory inventory) {
        // Only the bottom row is filled, so unused entry slots stay empty.
        for (int i = 45; i < 54; i++) {
            inventory.setItem(i, GuiItemBuilder.of(Material.BLACK_STAINED_GLASS_PANE).name("<dark_gray>").build());
        }
    }
}
