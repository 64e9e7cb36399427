/*
 * Offers a single-page menu about world-border presets, showing three sizes read from config with
 * fallbacks. Only the default-border button at slot 20 acts: it passes the configured size to
 * BorderManager.set and then rebuilds the menu. The ready and end buttons only display their sizes
 * and point to commands. The Back arrow at 49 returns to the main menu once it has been set.
 */
package pl.zalrora.smpessentials.gui;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

import pl.zalrora.smpessentials.config.ConfigManager;
import pl.zalrora.smpessentials.smp.BorderManager;
import pl.zalrora.smpessentials.util.SoundUtil;
import pl.zalrora.smpessentials.util.TextUtil;

public class BorderMenuGui implements Listener {
    private final ConfigManager configManager;
    private final BorderManager borderManager;
    /**
     * Injected after construction; when it is missing, Back is ignored.
     */
    private MainMenuGui mainMenuGui;

    public BorderMenuGui(ConfigManager configManager, BorderManager borderManager) {
        this.configManager = configManager;
        this.borderManager = borderManager;
    }

    public void setMainMenuGui(MainMenuGui mainMenuGui) {
        this.mainMenuGui = mainMenuGui;
    }

    public void open(Player player) {
        Inventory inventory = Bukkit.createInventory(new GuiHolder("border"), 54, TextUtil.component("<yellow>Border Settings"));
        // Filled first so that the buttons set below replace panes, leaving the rest of the 54
        // slots covered.
        fill(inventory);
        // Displays border.default-size with a fallback of 5000.0; onClick reads the same key and
        // default, so both places must change together for the shown size to match the applied
        // one.
        inventory.setItem(20, GuiItemBuilder.of(Material.MAP)
                .name("<yellow>Apply Default Border")
                .lore("<gray>Size: <white>" + configManager.getConfig().getDouble("border.default-size", 5000.0), "<yellow>Click to apply instantly.")
                .build());
        // Display only: onClick has no branch for slot 22, so clicking it just plays the sound.
        inventory.setItem(22, GuiItemBuilder.of(Material.COMPASS)
                .name("<aqua>Ready Border")
                .lore("<gray>Size: <white>" + configManager.getConfig().getDouble("smp-start.ready.border-size", 16.0), "<gray>Use /smp ready for full setup.")
                .build());
        // Also display only; slot 24 has no click action.
        inventory.setItem(24, GuiItemBuilder.of(Material.RED_DYE)
                .name("<red>End Border")
                .lore("<gray>Final size: <white>" + configManager.getConfig().getDouble("end-event.final-border-size", 100.0), "<gray>Use /smp end for smooth event.")
                .build());
        inventory.setItem(49, GuiItemBuilder.of(Material.ARROW).name("<yellow>Back").lore("<gray>Return to SMP Essentials.").build());
        player.openInventory(inventory);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player) || !(event.getView().getTopInventory().getHolder() instanceof GuiHolder holder) || !holder.id().equals("border")) {
            return;
        }
        event.setCancelled(true);
        SoundUtil.click(player, configManager);
        // Raw slot 20 lies in the top inventory, so the same position in the player's inventory
        // below does not trigger it.
        if (event.getRawSlot() == 20) {
            // The size is read from config at click time, so an edited default takes effect
            // without reopening the menu first.
            borderManager.set(player, configManager.getConfig().getDouble("border.default-size", 5000.0));
            // Reopening builds a new inventory, which re-reads all three sizes for the lore.
            open(player);
        } else if (event.getRawSlot() == 49 && mainMenuGui != null) {
            mainMenuGui.open(player);
        }
    }

    private void fill(Inventory inventory) {
        // Covers every slot of the 54, unlike the list menus, which fill only the bottom row.
        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, GuiItemBuilder.of(Material.BLACK_STAINED_GLASS_PANE).name("<dark_gray>").build());
        }
    }
}
