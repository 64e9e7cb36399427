/*
 * Lists the enchantment limits that EnchantControlManager reports, as enchanted books in the top
 * five rows of a six-row menu. Each entry maps an enchantment to the lowest level that is blocked,
 * and the lore shows that level together with block and unblock command hints. Unlike the material
 * lists, entries keep the map's own iteration order. The shared Back arrow at 49 returns to the
 * main menu, and all clicks are cancelled.
 */
package pl.zalrora.smpessentials.gui;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

import pl.zalrora.smpessentials.config.ConfigManager;
import pl.zalrora.smpessentials.restrictions.EnchantControlManager;
import pl.zalrora.smpessentials.util.EnchantUtil;
import pl.zalrora.smpessentials.util.SoundUtil;
import pl.zalrora.smpessentials.util.TextUtil;

public class EnchantControlsGui implements Listener {
    private final ConfigManager configManager;
    private final EnchantControlManager enchantControlManager;
    /**
     * Supplied later by setMainMenuGui; null means Back is inert.
     */
    private MainMenuGui mainMenuGui;

    public EnchantControlsGui(ConfigManager configManager, EnchantControlManager enchantControlManager) {
        this.configManager = configManager;
        this.enchantControlManager = enchantControlManager;
    }

    public void setMainMenuGui(MainMenuGui mainMenuGui) {
        this.mainMenuGui = mainMenuGui;
    }

    public void open(Player player) {
        Inventory inventory = Bukkit.createInventory(new GuiHolder("enchant-controls"), 54, TextUtil.component("<light_purple>Enchant Controls"));
        fill(inventory);
        int slot = 0;
        // No sorting is applied, so the display order is whatever the returned map iterates in.
        for (Map.Entry<Enchantment, Integer> entry : enchantControlManager.blocked().entrySet()) {
            // At most 45 enchantments fit above the bottom bar; any further ones are not shown.
            if (slot >= 45) {
                break;
            }
            // The same key string is used as the book's name and inside both command hints.
            String key = EnchantUtil.key(entry.getKey());
            // With a stored value of 3, the lore reads "Blocked from level: 3" and "level 3 and
            // above are removed".
            inventory.setItem(slot++, GuiItemBuilder.of(Material.ENCHANTED_BOOK)
                    .name("<light_purple>" + key)
                    .lore("<gray>Blocked from level: <white>" + entry.getValue(), "<dark_gray>Example: level " + entry.getValue() + " and above are removed.", "<yellow>/smp blockenchant " + key + " <level>", "<yellow>/smp unblockenchant " + key)
                    .build());
        }
        // Placed after fill, replacing the centre pane of the bottom row.
        inventory.setItem(49, GuiItemBuilder.of(Material.ARROW).name("<yellow>Back").lore("<gray>Return to SMP Essentials.").build());
        player.openInventory(inventory);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Ignores clicks unless a player clicked while the top inventory is tagged
        // "enchant-controls".
        if (!(event.getWhoClicked() instanceof Player player) || !(event.getView().getTopInventory().getHolder() instanceof GuiHolder holder) || !holder.id().equals("enchant-controls")) {
            return;
        }
        event.setCancelled(true);
        SoundUtil.click(player, configManager);
        // Only raw slot 49 reacts; the book slots are informational.
        if (event.getRawSlot() == 49 && mainMenuGui != null) {
            mainMenuGui.open(player);
        }
    }

    private void fill(Inventory inventory) {
        // Slots 45-53 only, so the entry area stays empty where there are no entries.
        for (int i = 45; i < 54; i++) {
            inventory.setItem(i, GuiItemBuilder.of(Material.BLACK_STAINED_GLASS_PANE).name("<dark_gray>").build());
        }
    }
}
