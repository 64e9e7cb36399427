package pl.zalrora.smpessentials.commands;

import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;

import pl.zalrora.smpessentials.SMPEssentialsPlugin;
import pl.zalrora.smpessentials.util.EnchantUtil;
import pl.zalrora.smpessentials.util.MaterialUtil;
import pl.zalrora.smpessentials.util.TextUtil;

/**
 * Executor for /smp. Always returns true so Bukkit never prints the plugin.yml usage text; unknown
 * subcommands show the help list instead.
 */
public class SMPCommand implements CommandExecutor {
    private final SMPEssentialsPlugin plugin;

    public SMPCommand(SMPEssentialsPlugin plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) { help(sender, label); return true; }
        // Subcommands match case-insensitively. Only menu, reload and list check permissions
        // themselves; the others go through admin().
        switch (args[0].toLowerCase()) {
            case "menu" -> menu(sender);
            case "reload" -> reload(sender);
            case "ready" -> admin(sender, () -> plugin.getSmpStartManager().ready(sender));
            case "start" -> admin(sender, () -> plugin.getSmpStartManager().start(sender));
            case "end" -> end(sender, args);
            case "border" -> border(sender, args);
            case "blockitem" -> materialListEdit(sender, args, true, false);
            case "unblockitem" -> materialListEdit(sender, args, false, false);
            case "blockrecipe" -> materialListEdit(sender, args, true, true);
            case "unblockrecipe" -> materialListEdit(sender, args, false, true);
            case "limit" -> itemLimit(sender, args);
            case "cooldown" -> itemCooldown(sender, args);
            case "blockenchant" -> blockEnchant(sender, args);
            case "unblockenchant" -> unblockEnchant(sender, args);
            case "list" -> list(sender, args);
            default -> help(sender, label);
        }
        return true;
    }

    private void menu(CommandSender sender) {
        if (!(sender instanceof Player player)) { plugin.getMessageManager().send(sender, "messages.players-only"); return; }
        // Either the menu permission or the admin permission is enough.
        if (!player.hasPermission("smpessentials.menu") && !player.hasPermission("smpessentials.admin")) { plugin.getMessageManager().send(player, "messages.no-permission"); return; }
        plugin.getMainMenuGui().open(player);
    }

    private void reload(CommandSender sender) {
        if (!sender.hasPermission("smpessentials.reload") && !sender.hasPermission("smpessentials.admin")) { plugin.getMessageManager().send(sender, "messages.no-permission"); return; }
        plugin.reloadRuntime();
        plugin.getMessageManager().send(sender, "messages.reload");
    }

    private void border(CommandSender sender, String[] args) {
        admin(sender, () -> {
            // Every border form needs at least a value after the action; center and the animated
            // forms check for a fourth argument inside their case.
            if (args.length < 3) { sender.sendMessage("/smp border <set|center|expand|shrink> ..."); return; }
            switch (args[1].toLowerCase()) {
                case "set" -> { Double size = parseDouble(sender, args[2]); if (size != null) plugin.getBorderManager().set(sender, size); }
                case "center" -> {
                    if (args.length < 4) { sender.sendMessage("/smp border center <x> <z>"); return; }
                    Double x = parseDouble(sender, args[2]); Double z = parseDouble(sender, args[3]);
                    if (x != null && z != null) plugin.getBorderManager().center(sender, x, z);
                }
                case "expand", "shrink" -> {
                    if (args.length < 4) { sender.sendMessage("/smp border " + args[1].toLowerCase() + " <size> <seconds>"); return; }
                    // Both values are parsed before checking either, so one bad argument can send
                    // two invalid-number messages.
                    Double size = parseDouble(sender, args[2]); Long seconds = parseLong(sender, args[3]);
                    if (size != null && seconds != null) plugin.getBorderManager().animate(sender, size, seconds);
                }
                default -> sender.sendMessage("/smp border <set|center|expand|shrink> ...");
            }
        });
    }

    private void end(CommandSender sender, String[] args) {
        admin(sender, () -> {
            // Any second argument other than stop or cancel starts the event, so extra words are
            // ignored.
            if (args.length >= 2 && (args[1].equalsIgnoreCase("stop") || args[1].equalsIgnoreCase("cancel"))) plugin.getEndEventManager().stop(sender);
            else plugin.getEndEventManager().start(sender);
        });
    }

    private void materialListEdit(CommandSender sender, String[] args, boolean add, boolean recipe) {
        admin(sender, () -> {
            if (args.length < 2) { sender.sendMessage("/smp " + (add ? "block" : "unblock") + (recipe ? "recipe" : "item") + " <material>"); return; }
            // Input is upper-cased here before parsing; limit and cooldown pass the raw argument
            // to MaterialUtil.parse.
            String requested = args[1].toUpperCase(); Optional<Material> material = MaterialUtil.parse(requested);
            if (material.isEmpty()) { plugin.getMessageManager().send(sender, "messages.invalid-material", Map.of("material", requested)); return; }
            // The canonical enum name is stored, so different spellings of one material map to one
            // list entry.
            String path = recipe ? "custom-blocked-recipes.outputs" : "custom-blocked-items.materials"; String canonical = material.get().name();
            if (add) plugin.getConfigManager().addStringToList(path, canonical); else plugin.getConfigManager().removeStringFromList(path, canonical);
            // The cache is reloaded after the config edit so the change applies at once; only item
            // blocks need a sweep of online inventories, since recipe blocks act when crafting.
            plugin.getRestrictionManager().reload(); if (!recipe) plugin.getRestrictionManager().enforceBlockedItemsForOnlinePlayers();
            String message = recipe ? (add ? "messages.recipe-blocked" : "messages.recipe-unblocked") : (add ? "messages.item-blocked" : "messages.item-unblocked");
            plugin.getMessageManager().send(sender, message, Map.of("material", canonical));
        });
    }

    private void list(CommandSender sender, String[] args) {
        if (!sender.hasPermission("smpessentials.admin")) { plugin.getMessageManager().send(sender, "messages.no-permission"); return; }
        if (args.length < 2) { sender.sendMessage("/smp list <blockeditems|blockedrecipes>"); return; }
        if (args[1].equalsIgnoreCase("blockeditems")) {
            // Sorted by enum name so the output is stable; an empty set prints the fallback text
            // instead of a blank line.
            String values = plugin.getRestrictionManager().blockedItems().stream().sorted(Comparator.comparing(Enum::name)).map(Enum::name).collect(Collectors.joining(", "));
            sender.sendMessage(values.isBlank() ? "No blocked items." : values);
        } else if (args[1].equalsIgnoreCase("blockedrecipes")) {
            String values = plugin.getRestrictionManager().blockedRecipes().stream().sorted(Comparator.comparing(Enum::name)).map(Enum::name).collect(Collectors.joining(", "));
            sender.sendMessage(values.isBlank() ? "No blocked recipe outputs." : values);
        } else sender.sendMessage("/smp list <blockeditems|blockedrecipes>");
    }

    private void itemLimit(CommandSender sender, String[] args) {
        admin(sender, () -> {
            if (args.length < 3) { sender.sendMessage("/smp limit <material> <amount|off>"); return; }
            Optional<Material> material = MaterialUtil.parse(args[1]);
            if (material.isEmpty()) { plugin.getMessageManager().send(sender, "messages.invalid-material", Map.of("material", args[1])); return; }
            // Limit and cooldown are stored under a per-material section; off or remove deletes
            // the whole section, not just the value.
            String path = "item-controls.limits." + material.get().name() + ".max-per-player";
            if (args[2].equalsIgnoreCase("off") || args[2].equalsIgnoreCase("remove")) {
                plugin.getConfigManager().setAndSave("item-controls.limits." + material.get().name(), null);
                plugin.getMessageManager().send(sender, "messages.item-limit-removed", Map.of("material", material.get().name()));
                return;
            }
            Integer amount = parseInt(sender, args[2]); if (amount == null) return;
            // Negative amounts are clamped to 0, e.g. "-5" is saved and reported as 0. The config
            // is saved before enforcing so the check reads the new value.
            plugin.getConfigManager().setAndSave(path, Math.max(0, amount));
            // Only the changed material is enforced for online players, not every limit.
            for (Player player : Bukkit.getOnlinePlayers()) plugin.getItemControlManager().enforceLimit(player, material.get());
            plugin.getMessageManager().send(sender, "messages.item-limit-set", Map.of("material", material.get().name(), "amount", String.valueOf(Math.max(0, amount))));
        });
    }

    private void itemCooldown(CommandSender sender, String[] args) {
        admin(sender, () -> {
            if (args.length < 3) { sender.sendMessage("/smp cooldown <material> <seconds|off>"); return; }
            Optional<Material> material = MaterialUtil.parse(args[1]);
            if (material.isEmpty()) { plugin.getMessageManager().send(sender, "messages.invalid-material", Map.of("material", args[1])); return; }
            String path = "item-controls.cooldowns." + material.get().name() + ".seconds";
            if (args[2].equalsIgnoreCase("off") || args[2].equalsIgnoreCase("remove")) {
                plugin.getConfigManager().setAndSave("item-controls.cooldowns." + material.get().name(), null);
                plugin.getMessageManager().send(sender, "messages.item-cooldown-removed", Map.of("material", material.get().name()));
                return;
            }
            Integer seconds = parseInt(sender, args[2]); if (seconds == null) return;
            // Negative seconds are clamped to 0. No online enforcement is needed since cooldowns
            // apply on the next use.
            plugin.getConfigManager().setAndSave(path, Math.max(0, seconds));
            plugin.getMessageManager().send(sender, "messages.item-cooldown-set", Map.of("material", material.get().name(), "time", String.valueOf(Math.max(0, seconds))));
        });
    }

    private void blockEnchant(CommandSender sender, String[] args) {
        admin(sender, () -> {
            if (args.length < 3) { sender.sendMessage("/smp blockenchant <enchant> <min-level>"); return; }
            Optional<Enchantment> enchantment = EnchantUtil.parse(args[1]);
            if (enchantment.isEmpty()) { plugin.getMessageManager().send(sender, "messages.invalid-enchant", Map.of("enchant", args[1])); return; }
            Integer level = parseInt(sender, args[2]); if (level == null) return;
            String key = EnchantUtil.key(enchantment.get());
            // Minimum level is clamped to at least 1, e.g. "0" or "-3" is saved as 1. The key
            // comes from EnchantUtil.key, so the config path matches what the manager reads.
            plugin.getConfigManager().setAndSave("enchant-controls.blocked." + key + ".min-level", Math.max(1, level));
            // Reload first so enforcement uses the new rule.
            plugin.getEnchantControlManager().reload(); plugin.getEnchantControlManager().enforceOnlinePlayers();
            plugin.getMessageManager().send(sender, "messages.enchant-rule-set", Map.of("enchant", key, "level", String.valueOf(Math.max(1, level))));
        });
    }

    private void unblockEnchant(CommandSender sender, String[] args) {
        admin(sender, () -> {
            if (args.length < 2) { sender.sendMessage("/smp unblockenchant <enchant>"); return; }
            Optional<Enchantment> enchantment = EnchantUtil.parse(args[1]);
            if (enchantment.isEmpty()) { plugin.getMessageManager().send(sender, "messages.invalid-enchant", Map.of("enchant", args[1])); return; }
            String key = EnchantUtil.key(enchantment.get());
            // Removing the section drops the rule. There is no online sweep, since removing a
            // restriction takes nothing away from players.
            plugin.getConfigManager().setAndSave("enchant-controls.blocked." + key, null);
            plugin.getEnchantControlManager().reload();
            plugin.getMessageManager().send(sender, "messages.enchant-rule-removed", Map.of("enchant", key));
        });
    }

    private void help(CommandSender sender, String label) {
        // The prefix is parsed as rich text through TextUtil; the command lines below are sent as
        // plain strings. An unset prefix defaults to empty.
        sender.sendMessage(TextUtil.component(plugin.getConfigManager().getConfig().getString("settings.prefix", "") + "<white>Commands:"));
        // The alias the player typed is echoed so the help matches it.
        sender.sendMessage("/" + label + " menu");
        sender.sendMessage("/" + label + " reload");
        sender.sendMessage("/" + label + " ready | start | end");
        sender.sendMessage("/" + label + " end stop");
        sender.sendMessage("/" + label + " border set <size>");
        sender.sendMessage("/" + label + " border center <x> <z>");
        sender.sendMessage("/" + label + " border expand <size> <seconds>");
        sender.sendMessage("/" + label + " border shrink <size> <seconds>");
        sender.sendMessage("/" + label + " blockitem <material> | unblockitem <material>");
        sender.sendMessage("/" + label + " blockrecipe <material> | unblockrecipe <material>");
        sender.sendMessage("/" + label + " limit <material> <amount|off>");
        sender.sendMessage("/" + label + " cooldown <material> <seconds|off>");
        sender.sendMessage("/" + label + " blockenchant <enchant> <min-level>");
        sender.sendMessage("/" + label + " unblockenchant <enchant>");
        sender.sendMessage("/" + label + " list blockeditems | blockedrecipes");
    }

    /**
     * Gate for admin-only subcommands; the action runs only when the sender has
     * smpessentials.admin, otherwise a no-permission message is sent.
     */
    private void admin(CommandSender sender, Runnable action) { if (!sender.hasPermission("smpessentials.admin")) { plugin.getMessageManager().send(sender, "messages.no-permission"); return; } action.run(); }
    /**
     * Parse helpers report the bad text to the sender and return null, which callers use to stop
     * without acting.
     */
    private Double parseDouble(CommandSender sender, String value) { try { return Double.parseDouble(value); } catch (NumberFormatException exception) { plugin.getMessageManager().send(sender, "messages.invalid-number", Map.of("value", value)); return null; } }
    private Long parseLong(CommandSender sender, String value) { try { return Long.parseLong(value); } catch (NumberFormatException exception) { plugin.getMessageManager().send(sender, "messages.invalid-number", Map.of("value", value)); return null; } }
    private Integer parseInt(CommandSender sender, String value) { try { return Integer.parseInt(value); } catch (NumberFormatException exception) { plugin.getMessageManager().send(sender, "messages.invalid-number", Map.of("value", value)); return null; } }
}
