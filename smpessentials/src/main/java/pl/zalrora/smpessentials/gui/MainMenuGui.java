/*
 * Builds the 54-slot admin chest menu, tagged with a GuiHolder whose id is "main", and handles
 * clicks made while it is open. open paints every slot with a filler item first. It then places
 * seven restriction toggles, whose lore reads the blocked-groups config, and buttons that open the
 * other GUIs, run SMP actions through an optional confirmation screen, reload the plugin or close
 * the menu. onClick finds this menu by its holder id and maps raw slot numbers to those actions,
 * so each slot used in open must stay paired with the same case in the switch. A toggle writes the
 * config, reloads and enforces restrictions, then reopens the menu so the lore shows the new
 * state.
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
import pl.zalrora.smpessentials.config.MessageManager;
import pl.zalrora.smpessentials.restrictions.RestrictionManager;
import pl.zalrora.smpessentials.smp.BorderManager;
import pl.zalrora.smpessentials.smp.EndEventManager;
import pl.zalrora.smpessentials.smp.SMPStartManager;
import pl.zalrora.smpessentials.util.MaterialUtil;
import pl.zalrora.smpessentials.util.SoundUtil;
import pl.zalrora.smpessentials.util.TextUtil;

/**
 * Main lightweight GUI.
 */
public class MainMenuGui implements Listener {
    private final ConfigManager configManager;
    private final MessageManager messageManager;
    private final RestrictionManager restrictionManager;
    private final SMPStartManager smpStartManager;
    private final EndEventManager endEventManager;
    private final BorderManager borderManager;
    private final ConfirmGui confirmGui;
    /**
     * The sub-GUIs and managers are all injected, so this class only routes clicks to them and
     * never creates them.
     */
    private final BlockedItemsGui blockedItemsGui;
    private final BlockedRecipesGui blockedRecipesGui;
    private final ItemControlsGui itemControlsGui;
    private final EnchantControlsGui enchantControlsGui;
    private final BorderMenuGui borderMenuGui;
    private final PluginSettingsGui pluginSettingsGui;
    /**
     * Supplied by the caller and run as-is when slot 49 is clicked; whatever it reloads, the menu
     * is rebuilt afterwards so the new config shows.
     */
    private final Runnable reloadAction;

    public MainMenuGui(ConfigManager configManager, MessageManager messageManager, RestrictionManager restrictionManager,
                       SMPStartManager smpStartManager, EndEventManager endEventManager, BorderManager borderManager,
                       ConfirmGui confirmGui, BlockedItemsGui blockedItemsGui, BlockedRecipesGui blockedRecipesGui,
                       ItemControlsGui itemControlsGui, EnchantControlsGui enchantControlsGui, BorderMenuGui borderMenuGui,
                       PluginSettingsGui pluginSettingsGui, Runnable reloadAction) {
        this.configManager = configManager;
        this.messageManager = messageManager;
        this.restrictionManager = restrictionManager;
        this.smpStartManager = smpStartManager;
        this.endEventManager = endEventManager;
        this.borderManager = borderManager;
        this.confirmGui = confirmGui;
        this.blockedItemsGui = blockedItemsGui;
        this.blockedRecipesGui = blockedRecipesGui;
        this.itemControlsGui = itemControlsGui;
        this.enchantControlsGui = enchantControlsGui;
        this.borderMenuGui = borderMenuGui;
        this.pluginSettingsGui = pluginSettingsGui;
        this.reloadAction = reloadAction;
    }

    public void open(Player player) {
        // The holder id "main" is what onClick matches on, and 54 slots make six rows of nine, so
        // slot 53 is the bottom-right corner. The title comes from gui.title and falls back to
        // "SMP Essentials".
        Inventory inventory = Bukkit.createInventory(new GuiHolder("main"), 54, TextUtil.component(configManager.getConfig().getString("gui.title", "SMP Essentials")));
        // Filling must come before the setItem calls below, because they overwrite the filler in
        // the slots they use.
        fill(inventory);
        // The first argument of each toggle is the group key; toggleGroup in the switch must use
        // the same key for the same slot, or the lore would show a different setting than the one
        // a click flips.
        inventory.setItem(10, toggle("netherite-armor", Material.NETHERITE_CHESTPLATE, "<gradient:#ff5555:#ffaa00>Netherite Gear</gradient>", "<gray>Block or allow netherite armor."));
        inventory.setItem(11, toggle("netherite-tools", Material.NETHERITE_PICKAXE, "<gradient:#ff5555:#ffaa00>Netherite Tools</gradient>", "<gray>Block or allow netherite tools."));
        inventory.setItem(12, toggle("mace", Material.MACE, "<gradient:#aa00ff:#ff55ff>Mace Crafting</gradient>", "<gray>Block or allow mace crafting and usage."));
        inventory.setItem(13, toggle("elytra", Material.ELYTRA, "<gradient:#00aaff:#aa55ff>Elytra</gradient>", "<gray>Block or allow elytra usage."));
        inventory.setItem(14, toggle("totems", Material.TOTEM_OF_UNDYING, "<gradient:#ffaa00:#ffff55>Totems</gradient>", "<gray>Block or allow totem activation."));
        inventory.setItem(15, toggle("ender-pearls", Material.ENDER_PEARL, "<gradient:#55ff99:#55aaff>Ender Pearls</gradient>", "<gray>Block or allow pearl throwing."));
        inventory.setItem(16, toggle("shields", Material.SHIELD, "<gradient:#55aaff:#ffffff>Shields</gradient>", "<gray>Block or allow shield usage."));

        // The total is read when the menu opens, so it only changes after the menu is reopened,
        // for example by a toggle or a reload.
        inventory.setItem(19, GuiItemBuilder.of(Material.BARRIER).name("<red>Custom Blocked Items")
                .lore("<gray>View custom blocked materials.", "<dark_gray>Total: <white>" + restrictionManager.blockedItems().size(), "<yellow>Click to open.").build());
        inventory.setItem(20, GuiItemBuilder.of(Material.CRAFTING_TABLE).name("<gold>Custom Blocked Recipes")
                .lore("<gray>View blocked recipe outputs.", "<dark_gray>Total: <white>" + restrictionManager.blockedRecipes().size(), "<yellow>Click to open.").build());
        inventory.setItem(21, GuiItemBuilder.of(Material.COMPASS).name("<gradient:#00ffaa:#00aaff>SMP Ready</gradient>")
                .lore("<gray>Teleport players to safe spawn.", "<gray>Set border to ready size.", "<yellow>Click to prepare SMP.").build());
        inventory.setItem(22, GuiItemBuilder.of(Material.LIME_DYE).name("<gradient:#00ff88:#aaff00>SMP Start</gradient>")
                .lore("<gray>Start the SMP and expand border.", "<gray>Smooth vanilla border animation.", "<yellow>Click to start.").build());
        inventory.setItem(23, GuiItemBuilder.of(Material.RED_DYE).name("<gradient:#ff0000:#ffaa00>SMP End Event</gradient>")
                .lore("<gray>Shrink border for final fight.", "<gray>Broadcast live border size.", "<yellow>Click to begin end event.").build());
        inventory.setItem(24, GuiItemBuilder.of(Material.MAP).name("<yellow>Border Settings")
                .lore("<gray>View and apply border presets.", "<yellow>Click to open.").build());
        inventory.setItem(25, GuiItemBuilder.of(Material.REDSTONE).name("<red>Plugin Settings")
                .lore("<gray>Toggle safety and GUI options.", "<yellow>Click to open.").build());

        inventory.setItem(28, GuiItemBuilder.of(Material.CLOCK).name("<gold>Limits & Cooldowns")
                .lore("<gray>View configured item limits.", "<gray>View configured item cooldowns.", "<yellow>Click to open.").build());
        inventory.setItem(29, GuiItemBuilder.of(Material.ENCHANTED_BOOK).name("<light_purple>Enchant Controls")
                .lore("<gray>View blocked enchant levels.", "<yellow>Click to open.").build());

        inventory.setItem(49, GuiItemBuilder.of(Material.REPEATER).name("<green>Reload Plugin")
                .lore("<gray>Reload config and runtime state.", "<yellow>Click to reload.").build());
        inventory.setItem(53, GuiItemBuilder.of(Material.BARRIER).name("<red>Close").lore("<gray>Close this menu.").build());
        player.openInventory(inventory);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Returns unless the clicker is a player and the top inventory belongs to this menu. Other
        // GUIs use their own holder ids, so their clicks pass straight through here.
        if (!(event.getWhoClicked() instanceof Player player) || !(event.getView().getTopInventory().getHolder() instanceof GuiHolder holder) || !holder.id().equals("main")) return;
        // The click is cancelled before the slot check, so clicks in the player's own inventory
        // below are blocked too while this menu is open.
        event.setCancelled(true);
        // Raw slots at or above the top size (54 and up) belong to the player's inventory, so they
        // are dropped here with no sound and no action.
        if (event.getRawSlot() >= event.getView().getTopInventory().getSize()) return;
        SoundUtil.click(player, configManager);
        // Without smpessentials.admin the only button that works is Close (53); every other top
        // slot, filler included, sends the no-permission message.
        if (!player.hasPermission("smpessentials.admin") && event.getRawSlot() != 53) { messageManager.send(player, "messages.no-permission"); return; }
        switch (event.getRawSlot()) {
            case 10 -> toggleGroup(player, "netherite-armor");
            case 11 -> toggleGroup(player, "netherite-tools");
            case 12 -> toggleGroup(player, "mace");
            // Elytra is the one toggle with extra work: after the flip, if the group is now
            // blocked, every online player without the bypass stops gliding at once. When the
            // group is now allowed, nothing is changed.
            case 13 -> {
                toggleGroup(player, "elytra");
                for (Player online : Bukkit.getOnlinePlayers()) {
                    if (restrictionManager.groupEnabled("elytra") && !restrictionManager.hasElytraBypass(online)) online.setGliding(false);
                }
            }
            case 14 -> toggleGroup(player, "totems");
            case 15 -> toggleGroup(player, "ender-pearls");
            case 16 -> toggleGroup(player, "shields");
            case 19 -> blockedItemsGui.open(player);
            case 20 -> blockedRecipesGui.open(player);
            // The three SMP actions go through dangerous, so the confirmation screen can be turned
            // on or off for all of them from one config key.
            case 21 -> dangerous(player, "SMP Ready", () -> smpStartManager.ready(player));
            case 22 -> dangerous(player, "SMP Start", () -> smpStartManager.start(player));
            case 23 -> dangerous(player, "SMP End Event", () -> endEventManager.start(player));
            case 24 -> borderMenuGui.open(player);
            case 25 -> pluginSettingsGui.open(player);
            case 28 -> itemControlsGui.open(player);
            case 29 -> enchantControlsGui.open(player);
            // The order is reload, then confirm, then reopen, so the rebuilt menu reads the
            // freshly loaded config.
            case 49 -> { reloadAction.run(); messageManager.send(player, "messages.reload"); open(player); }
            case 53 -> player.closeInventory();
            default -> { }
        }
    }

    /**
     * With gui.use-confirmation-gui missing or true, the action is handed to confirmGui and runs
     * only if it is confirmed there. Otherwise the menu closes first and the action runs at once.
     */
    private void dangerous(Player player, String name, Runnable action) {
        if (configManager.getConfig().getBoolean("gui.use-confirmation-gui", true)) confirmGui.open(player, name, action); else { player.closeInventory(); action.run(); }
    }

    /**
     * The path has the form blocked-groups.<group>.enabled, so "mace" becomes
     * blocked-groups.mace.enabled. A missing key reads as false, so the first click sets it to
     * true, which means Blocked. The restriction manager is reloaded before enforcing so that the
     * enforcement sees the new value, and the menu is reopened last so the lore is updated.
     */
    private void toggleGroup(Player player, String group) {
        String path = "blocked-groups." + group + ".enabled";
        configManager.setAndSave(path, !configManager.getConfig().getBoolean(path, false));
        restrictionManager.reload();
        restrictionManager.enforceBlockedItemsForOnlinePlayers();
        open(player);
    }

    /**
     * It reads the same path with the same false default as toggleGroup, so an unset group shows
     * "<green>Allowed", and a true value means the group is blocked.
     */
    private ItemStack toggle(String group, Material material, String name, String line) {
        boolean blocked = configManager.getConfig().getBoolean("blocked-groups." + group + ".enabled", false);
        String status = blocked ? "<red>Blocked" : "<green>Allowed";
        return GuiItemBuilder.of(material).name(name).lore(line, "<dark_gray>Status: " + status, "<yellow>Click to toggle.").build();
    }

    private void fill(Inventory inventory) {
        // If the configured name is absent or cannot be parsed, black stained glass panes are
        // used.
        Material filler = MaterialUtil.parse(configManager.getConfig().getString("gui.filler-material", "BLACK_STAINED_GLASS_PANE")).orElse(Material.BLACK_STAINED_GLASS_PANE);
        for (int i = 0; i < inventory.getSize(); i++) inventory.setItem(i, GuiItemBuilder.of(filler).name("<dark_gray>").build());
    }
}
