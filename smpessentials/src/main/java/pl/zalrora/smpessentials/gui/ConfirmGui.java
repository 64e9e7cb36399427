/*
 * Asks a player to confirm an action before running it. open stores the given Runnable under the
 * player's UUID and shows a three-row menu with Confirm at slot 11 and Cancel at slot 15. Confirm
 * takes the action out of the map, closes the menu and runs it. Cancel discards the action and
 * returns to the main menu, or just closes when none is set. Clicks are recognised by the
 * "confirm" holder id and always cancelled.
 */
package pl.zalrora.smpessentials.gui;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

import pl.zalrora.smpessentials.config.ConfigManager;
import pl.zalrora.smpessentials.util.SoundUtil;
import pl.zalrora.smpessentials.util.TextUtil;

public class ConfirmGui implements Listener {
    private final ConfigManager configManager;
    /**
     * Holds at most one action per player; a second open before answering replaces the first.
     */
    private final Map<UUID, Runnable> pending = new HashMap<>();
    private MainMenuGui mainMenuGui;

    public ConfirmGui(ConfigManager configManager) {
        this.configManager = configManager;
    }

    public void setMainMenuGui(MainMenuGui mainMenuGui) {
        this.mainMenuGui = mainMenuGui;
    }

    public void open(Player player, String actionName, Runnable action) {
        // Stored before the inventory opens, so the action is already there by the time a click
        // can arrive.
        pending.put(player.getUniqueId(), action);
        Inventory inventory = Bukkit.createInventory(new GuiHolder("confirm"), 27, TextUtil.component("<red>Confirm Action"));
        fill(inventory);
        inventory.setItem(11, GuiItemBuilder.of(Material.LIME_CONCRETE).name("<green>Confirm").lore("<gray>Run: <white>" + actionName, "<yellow>Click to continue.").build());
        inventory.setItem(15, GuiItemBuilder.of(Material.RED_CONCRETE).name("<red>Cancel").lore("<gray>Return to the main menu.").build());
        player.openInventory(inventory);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player) || !(event.getView().getTopInventory().getHolder() instanceof GuiHolder holder) || !holder.id().equals("confirm")) {
            return;
        }
        event.setCancelled(true);
        SoundUtil.click(player, configManager);
        if (event.getRawSlot() == 11) {
            // Removed before running, so a repeated click finds nothing and cannot run the action
            // twice.
            Runnable action = pending.remove(player.getUniqueId());
            // The menu is closed first, so the close cannot hide any inventory the action itself
            // opens.
            player.closeInventory();
            // Null when the entry was already used or replaced by nothing, for example after a
            // Cancel.
            if (action != null) {
                action.run();
            }
        } else if (event.getRawSlot() == 15) {
            // Discarded whether or not a main menu exists, so a cancelled action can never run
            // later.
            pending.remove(player.getUniqueId());
            if (mainMenuGui != null) {
                mainMenuGui.open(player);
            } else {
                // Without a main menu to return to, Cancel just closes.
                player.closeInventory();
            }
        }
    }

    private void fill(Inventory inventory) {
        // All 27 slots get panes; slots 11 and 15 are overwritten afterwards.
        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, GuiItemBuilder.of(Material.BLACK_STAINED_GLASS_PANE).name("<dark_gray>").build());
        }
    }
}
