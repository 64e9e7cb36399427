/*
 * Builds the 54-slot settings chest, tagged with GuiHolder "settings", where each button flips one
 * boolean config path and shows its current state. open draws the buttons from the config. onClick
 * matches raw slots to the same paths, saves the flipped value, reloads and enforces restrictions,
 * then reopens the menu to refresh the status lines. The Back button returns to the main menu,
 * which has to be attached through setMainMenuGui after both objects exist, because MainMenuGui
 * takes this class in its constructor.
 */
package pl.zalrora.smpessentials.gui;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import pl.zalrora.smpessentials.config.ConfigManager;
import pl.zalrora.smpessentials.restrictions.RestrictionManager;
import pl.zalrora.smpessentials.util.SoundUtil;
import pl.zalrora.smpessentials.util.TextUtil;

public class PluginSettingsGui implements Listener {
    private final ConfigManager configManager;
    private final RestrictionManager restrictionManager;
    /**
     * Not final and not set in the constructor: MainMenuGui's constructor already needs this
     * object, so the link back is set afterwards. Until then, Back does nothing.
     */
    private MainMenuGui mainMenuGui;

    public PluginSettingsGui(ConfigManager configManager, RestrictionManager restrictionManager) {
        this.configManager = configManager;
        this.restrictionManager = restrictionManager;
    }

    public void setMainMenuGui(MainMenuGui mainMenuGui) {
        this.mainMenuGui = mainMenuGui;
    }

    public void open(Player player) {
        // The id "settings" is how onClick tells this menu apart from the main menu, which uses
        // "main".
        Inventory inventory = Bukkit.createInventory(new GuiHolder("settings"), 54, TextUtil.component("<red>Plugin Settings"));
        fill(inventory);
        // Each path here must match the path in the case for the same slot in onClick; slot 20
        // reads and flips restrictions.prevent-pickup-blocked-items.
        inventory.setItem(20, toggle("restrictions.prevent-pickup-blocked-items", Material.HOPPER, "<yellow>Prevent Blocked Pickup", "<gray>Players cannot pick up blocked items."));
        inventory.setItem(21, toggle("restrictions.strict-blocked-items", Material.LAVA_BUCKET, "<red>Strict Item Protection", "<gray>Blocked items are removed from inventories."));
        inventory.setItem(22, toggle("restrictions.remove-blocked-items-from-inventory", Material.CHEST, "<red>Remove Blocked On Join", "<gray>Removes blocked items from inventories."));
        inventory.setItem(23, toggle("world-access.allow-nether", Material.NETHERRACK, "<red>Nether Access", "<gray>Allow or block Nether portals."));
        inventory.setItem(24, toggle("world-access.allow-end", Material.END_STONE, "<light_purple>End Access", "<gray>Allow or block End portals."));
        inventory.setItem(25, toggle("gui.sounds", Material.NOTE_BLOCK, "<aqua>GUI Sounds", "<gray>Play click and deny sounds."));
        inventory.setItem(31, toggle("end-event.phased-shrink.enabled", Material.RECOVERY_COMPASS, "<gold>Phased End Shrink", "<gray>End border shrinks once per phase."));
        inventory.setItem(49, GuiItemBuilder.of(Material.ARROW).name("<yellow>Back").lore("<gray>Return to SMP Essentials.").build());
        player.openInventory(inventory);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Only clicks with this menu on top get past here, and they are cancelled before anything
        // else, so items can't be moved in either inventory while it is open.
        if (!(event.getWhoClicked() instanceof Player player) || !(event.getView().getTopInventory().getHolder() instanceof GuiHolder holder) || !holder.id().equals("settings")) return;
        event.setCancelled(true);
        // The sound plays for every click that reaches here, including clicks on filler and in the
        // player's own inventory. Those raw slots start at 54, so none of them matches a case
        // below.
        SoundUtil.click(player, configManager);
        switch (event.getRawSlot()) {
            case 20 -> toggle(player, "restrictions.prevent-pickup-blocked-items");
            case 21 -> toggle(player, "restrictions.strict-blocked-items");
            case 22 -> toggle(player, "restrictions.remove-blocked-items-from-inventory");
            case 23 -> toggle(player, "world-access.allow-nether");
            case 24 -> toggle(player, "world-access.allow-end");
            case 25 -> toggle(player, "gui.sounds");
            case 31 -> toggle(player, "end-event.phased-shrink.enabled");
            // The null check covers the time before setMainMenuGui is called, when Back does
            // nothing.
            case 49 -> { if (mainMenuGui != null) mainMenuGui.open(player); }
            default -> { }
        }
    }

    /**
     * A missing key reads as false, so for example a missing world-access.allow-nether becomes
     * true on the first click. Restrictions are reloaded before enforcement so the new value
     * applies, and then the menu is reopened to show it.
     */
    private void toggle(Player player, String path) {
        configManager.setAndSave(path, !configManager.getConfig().getBoolean(path, false));
        restrictionManager.reload();
        restrictionManager.enforceBlockedItemsForOnlinePlayers();
        open(player);
    }

    /**
     * It builds the icon using the same false default as the click toggle above, so an unset path
     * shows "<red>Disabled" until it is first clicked.
     */
    private ItemStack toggle(String path, Material icon, String name, String line) {
        boolean enabled = configManager.getConfig().getBoolean(path, false);
        return GuiItemBuilder.of(icon).name(name).lore(line, "<dark_gray>Status: " + (enabled ? "<green>Enabled" : "<red>Disabled"), "<yellow>Click to toggle.").build();
    }

    private void fill(Inventory inventory) {
        // Unlike the main menu, the filler here is always black stained glass panes, whatever
        // gui.filler-material is set to.
        for (int i = 0; i < inventory.getSize(); i++) inventory.setItem(i, GuiItemBuilder.of(Material.BLACK_STAINED_GLASS_PANE).name("<dark_gray>").build());
    }
}
