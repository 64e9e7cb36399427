/*
 * Shows a six-row menu listing the materials whose recipe outputs RestrictionManager reports as
 * blocked, sorted by enum name. Up to 45 entries fill the top five rows, and a pane row with a
 * Back arrow at slot 49 closes the menu. Clicks are matched by the GuiHolder id "blocked-recipes"
 * and always cancelled. Back reopens the main menu only after setMainMenuGui has supplied it.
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

public class BlockedRecipesGui implements Listener {
    private final ConfigManager configManager;
    private final RestrictionManager restrictionManager;
    /**
     * Stays null until setMainMenuGui is called; until then a click on Back does nothing beyond
     * the sound.
     */
    private MainMenuGui mainMenuGui;

    public BlockedRecipesGui(ConfigManager configManager, RestrictionManager restrictionManager) {
        this.configManager = configManager;
        this.restrictionManager = restrictionManager;
    }

    public void setMainMenuGui(MainMenuGui mainMenuGui) {
        this.mainMenuGui = mainMenuGui;
    }

    public void open(Player player) {
        // A size of 54 gives content slots 0-44 plus the bottom bar 45-53 filled below.
        Inventory inventory = Bukkit.createInventory(new GuiHolder("blocked-recipes"), 54, TextUtil.component("<gold>Blocked Recipes"));
        fill(inventory);
        int slot = 0;
        // Alphabetical by enum name, so the layout does not depend on the set's iteration order.
        for (Material material : restrictionManager.blockedRecipes().stream().sorted(Comparator.comparing(Enum::name)).toList()) {
            // Entries beyond 45 are dropped rather than overwriting the bottom bar.
            if (slot >= 45) {
                break;
            }
            inventory.setItem(slot++, GuiItemBuilder.of(material)
                    .name("<gold>" + MaterialUtil.nice(material))
                    .lore("<gray>Recipe outputs for this item are blocked.", "<dark_gray>Use /smp unblockrecipe " + material.name(), "<yellow>Commands edit exact materials.")
                    .build());
        }
        // Overwrites the pane that fill put at slot 49.
        inventory.setItem(49, GuiItemBuilder.of(Material.ARROW).name("<yellow>Back").lore("<gray>Return to SMP Essentials.").build());
        player.openInventory(inventory);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Handles only a player's clicks while the top inventory carries the "blocked-recipes"
        // holder.
        if (!(event.getWhoClicked() instanceof Player player) || !(event.getView().getTopInventory().getHolder() instanceof GuiHolder holder) || !holder.id().equals("blocked-recipes")) {
            return;
        }
        // Cancelling every click keeps the display items in place and blocks edits to the player's
        // own inventory while this menu is open.
        event.setCancelled(true);
        SoundUtil.click(player, configManager);
        // Raw slots 0-53 belong to the menu and 54 and up to the player's inventory, so only the
        // menu's Back slot matches.
        if (event.getRawSlot() == 49 && mainMenuGui != null) {
            mainMenuGui.open(player);
        }
    }

    private void fill(Inventory inventory) {
        for (int i = 45; i < 54; i++) {
            inventory.setItem(i, GuiItemBuilder.of(Material.BLACK_STAINED_GLASS_PANE).name("<dark_gray>").build());
        }
    }
}
