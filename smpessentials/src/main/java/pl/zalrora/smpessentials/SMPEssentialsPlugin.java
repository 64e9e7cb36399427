/*
 * Starts the plugin by loading the config, then building the managers in the order their
 * constructors need them. It creates the menu screens, links each submenu back to the main menu,
 * and registers every listener and the smp command. It then schedules one pass that applies the
 * item and enchant rules to players already online. The manager fields are the shared state, and
 * SMPCommand reaches them through the getters. reloadRuntime reruns the config load, the manager
 * reloads and that pass, while onJoin hands each joining player to the end-event and
 * PvP-protection managers.
 */
package pl.zalrora.smpessentials;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

import pl.zalrora.smpessentials.commands.CommandTabCompleter;
import pl.zalrora.smpessentials.commands.SMPCommand;
import pl.zalrora.smpessentials.config.ConfigManager;
import pl.zalrora.smpessentials.config.MessageManager;
import pl.zalrora.smpessentials.gui.BlockedItemsGui;
import pl.zalrora.smpessentials.gui.BlockedRecipesGui;
import pl.zalrora.smpessentials.gui.BorderMenuGui;
import pl.zalrora.smpessentials.gui.ConfirmGui;
import pl.zalrora.smpessentials.gui.EnchantControlsGui;
import pl.zalrora.smpessentials.gui.ItemControlsGui;
import pl.zalrora.smpessentials.gui.MainMenuGui;
import pl.zalrora.smpessentials.gui.PluginSettingsGui;
import pl.zalrora.smpessentials.restrictions.CraftingRestrictionListener;
import pl.zalrora.smpessentials.restrictions.ElytraRestrictionListener;
import pl.zalrora.smpessentials.restrictions.EnchantControlManager;
import pl.zalrora.smpessentials.restrictions.EnchantRestrictionListener;
import pl.zalrora.smpessentials.restrictions.ItemControlManager;
import pl.zalrora.smpessentials.restrictions.ItemRestrictionListener;
import pl.zalrora.smpessentials.restrictions.RestrictionManager;
import pl.zalrora.smpessentials.restrictions.TotemRestrictionListener;
import pl.zalrora.smpessentials.smp.BorderManager;
import pl.zalrora.smpessentials.smp.EndEventManager;
import pl.zalrora.smpessentials.smp.PortalRestrictionListener;
import pl.zalrora.smpessentials.smp.PvpProtectionManager;
import pl.zalrora.smpessentials.smp.SMPStartManager;

/**
 * Besides being the main class, the plugin is its own Listener so that onJoin receives join events
 * once onEnable registers it.
 */
public final class SMPEssentialsPlugin extends JavaPlugin implements Listener {

    /**
     * Each field is assigned only in onEnable and stays null until then, so the getters below
     * return null if called earlier.
     */
    private ConfigManager configManager;
    private MessageManager messageManager;
    private RestrictionManager restrictionManager;
    private ItemControlManager itemControlManager;
    private EnchantControlManager enchantControlManager;
    private BorderManager borderManager;
    private SMPStartManager smpStartManager;
    private EndEventManager endEventManager;
    private PvpProtectionManager pvpProtectionManager;
    private MainMenuGui mainMenuGui;

    @Override
    public void onEnable() {
        // The config must load first because every manager and menu screen built below takes
        // configManager and may read it.
        this.configManager = new ConfigManager(this);
        this.configManager.load();
        this.messageManager = new MessageManager(configManager);
        this.restrictionManager = new RestrictionManager(this, configManager);
        // The restriction lists are filled here, before any listener that consults
        // restrictionManager is registered.
        this.restrictionManager.reload();
        this.itemControlManager = new ItemControlManager(configManager, messageManager);
        this.enchantControlManager = new EnchantControlManager(configManager);
        this.enchantControlManager.reload();
        this.borderManager = new BorderManager(configManager, messageManager);
        // pvpProtectionManager is built before smpStartManager because that constructor takes it,
        // and borderManager is built before endEventManager for the same reason.
        this.pvpProtectionManager = new PvpProtectionManager(this, configManager, messageManager);
        this.smpStartManager = new SMPStartManager(configManager, messageManager, pvpProtectionManager);
        this.endEventManager = new EndEventManager(this, configManager, messageManager, borderManager);

        ConfirmGui confirmGui = new ConfirmGui(configManager);
        BlockedItemsGui blockedItemsGui = new BlockedItemsGui(configManager, restrictionManager);
        BlockedRecipesGui blockedRecipesGui = new BlockedRecipesGui(configManager, restrictionManager);
        ItemControlsGui itemControlsGui = new ItemControlsGui(configManager);
        EnchantControlsGui enchantControlsGui = new EnchantControlsGui(configManager, enchantControlManager);
        BorderMenuGui borderMenuGui = new BorderMenuGui(configManager, borderManager);
        PluginSettingsGui pluginSettingsGui = new PluginSettingsGui(configManager, restrictionManager);
        // The main menu takes every submenu plus reloadRuntime as a callback, so a reload from the
        // menu runs the same steps as the reload command.
        this.mainMenuGui = new MainMenuGui(configManager, messageManager, restrictionManager, smpStartManager, endEventManager, borderManager, confirmGui, blockedItemsGui, blockedRecipesGui, itemControlsGui, enchantControlsGui, borderMenuGui, pluginSettingsGui, this::reloadRuntime);
        // The submenus exist before the main menu, but each also needs a link back to it, so that
        // link is set afterwards through a setter.
        confirmGui.setMainMenuGui(mainMenuGui);
        blockedItemsGui.setMainMenuGui(mainMenuGui);
        blockedRecipesGui.setMainMenuGui(mainMenuGui);
        itemControlsGui.setMainMenuGui(mainMenuGui);
        enchantControlsGui.setMainMenuGui(mainMenuGui);
        borderMenuGui.setMainMenuGui(mainMenuGui);
        pluginSettingsGui.setMainMenuGui(mainMenuGui);

        // Registering the plugin itself is what makes onJoin fire.
        Bukkit.getPluginManager().registerEvents(this, this);
        Bukkit.getPluginManager().registerEvents(mainMenuGui, this);
        Bukkit.getPluginManager().registerEvents(confirmGui, this);
        Bukkit.getPluginManager().registerEvents(blockedItemsGui, this);
        Bukkit.getPluginManager().registerEvents(blockedRecipesGui, this);
        Bukkit.getPluginManager().registerEvents(itemControlsGui, this);
        Bukkit.getPluginManager().registerEvents(enchantControlsGui, this);
        Bukkit.getPluginManager().registerEvents(borderMenuGui, this);
        Bukkit.getPluginManager().registerEvents(pluginSettingsGui, this);
        Bukkit.getPluginManager().registerEvents(pvpProtectionManager, this);
        Bukkit.getPluginManager().registerEvents(new PortalRestrictionListener(configManager, messageManager), this);
        Bukkit.getPluginManager().registerEvents(new ItemRestrictionListener(this, configManager, messageManager, restrictionManager, itemControlManager), this);
        Bukkit.getPluginManager().registerEvents(new CraftingRestrictionListener(messageManager, restrictionManager), this);
        Bukkit.getPluginManager().registerEvents(new EnchantRestrictionListener(messageManager, enchantControlManager), this);
        Bukkit.getPluginManager().registerEvents(new ElytraRestrictionListener(configManager, messageManager, restrictionManager), this);
        Bukkit.getPluginManager().registerEvents(new TotemRestrictionListener(configManager, messageManager, restrictionManager), this);

        // requireNonNull throws if plugin.yml does not declare the command, which makes onEnable
        // fail with that message.
        PluginCommand command = Objects.requireNonNull(getCommand("smp"), "smp command is missing from plugin.yml");
        command.setExecutor(new SMPCommand(this));
        command.setTabCompleter(new CommandTabCompleter());

        // The banner is printed unless the config sets this key to false; a missing key counts as
        // true.
        if (configManager.getConfig().getBoolean("settings.startup-banner", true)) {
            getLogger().info("[SMPEssentials] SMP Essentials enabled");
            getLogger().info("[SMPEssentials] Owner: ExampleOwner");
            getLogger().info("[SMPEssentials] License: ARR / All Rights Reserved");
        }

        // runTask runs the pass on the main thread in a later tick, after onEnable has returned.
        Bukkit.getScheduler().runTask(this, this::enforceOnlinePlayers);
    }

    @Override
    public void onDisable() {
        // Both calls are null-checked because onEnable may have thrown before these managers were
        // assigned.
        if (endEventManager != null) endEventManager.stop();
        if (pvpProtectionManager != null) pvpProtectionManager.stop();
    }

    /**
     * The config is reloaded before the managers so they read the new values, and the sweep runs
     * last so it applies the rules that were just reloaded.
     */
    public void reloadRuntime() {
        configManager.reload();
        restrictionManager.reload();
        enchantControlManager.reload();
        enforceOnlinePlayers();
    }

    /**
     * Applies blocked items first, then each online player's item limits, then the enchant rules.
     */
    private void enforceOnlinePlayers() {
        restrictionManager.enforceBlockedItemsForOnlinePlayers();
        for (Player player : Bukkit.getOnlinePlayers()) {
            itemControlManager.enforceAllLimits(player);
        }
        enchantControlManager.enforceOnlinePlayers();
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Each joining player is added to both the end-event manager and the PvP-protection
        // manager.
        endEventManager.addPlayer(event.getPlayer());
        pvpProtectionManager.addPlayer(event.getPlayer());
    }

    /**
     * SMPCommand uses these getters to reach the managers that onEnable created.
     */
    public ConfigManager getConfigManager() { return configManager; }
    public MessageManager getMessageManager() { return messageManager; }
    public RestrictionManager getRestrictionManager() { return restrictionManager; }
    public ItemControlManager getItemControlManager() { return itemControlManager; }
    public EnchantControlManager getEnchantControlManager() { return enchantControlManager; }
    public BorderManager getBorderManager() { return borderManager; }
    public SMPStartManager getSmpStartManager() { return smpStartManager; }
    public EndEventManager getEndEventManager() { return endEventManager; }
    public MainMenuGui getMainMenuGui() { return mainMenuGui; }
}
