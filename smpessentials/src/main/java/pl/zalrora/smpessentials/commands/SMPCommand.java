/*
 * Handles the smp command by matching the first argument without regard to case and passing
 * control to one handler per subcommand. Most handlers check the admin permission through admin(),
 * then parse their arguments. They write the change through ConfigManager, reload the manager that
 * caches it, apply the new rule to online players where needed, and reply with a message key. The
 * parse helpers send an invalid-number message and return null, so a handler simply stops when a
 * number is bad. onCommand returns true in every case, so Bukkit never shows the usage text from
 * plugin.yml.
 */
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

public class SMPCommand implements CommandExecutor {
    private final SMPEssentialsPlugin plugin;

    public SMPCommand(SMPEssentialsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // An empty argument list or "help" shows the help list; the default branch below also
        // shows it for any unknown subcommand.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            help(sender, label);
            return true;
        }
        switch (args[0].toLowerCase()) {
            case "menu" -> menu(sender);
            case "reload" -> reload(sender);
            // The ready and start actions run only after admin() has confirmed the admin
            // permission.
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
        // Returning true even for bad input stops Bukkit from adding its own usage message.
        return true;
    }

    private void menu(CommandSender sender) {
        // The menu is an inventory screen, so it needs a Player; the console gets the players-only
        // message instead.
        if (!(sender instanceof Player player)) {
            plugin.getMessageManager().send(sender, "messages.players-only");
            return;
        }
        // Either the menu permission or the admin permission is enough here.
        if (!player.hasPermission("smpessentials.menu") && !player.hasPermission("smpessentials.admin")) {
            plugin.getMessageManager().send(player, "messages.no-permission");
            return;
        }
        plugin.getMainMenuGui().open(player);
    }

    private void reload(CommandSender sender) {
        // Reload accepts its own permission as well as admin, while most other subcommands need
        // admin.
        if (!sender.hasPermission("smpessentials.reload") && !sender.hasPermission("smpessentials.admin")) {
            plugin.getMessageManager().send(sender, "messages.no-permission");
            return;
        }
        plugin.reloadRuntime();
        plugin.getMessageManager().send(sender, "messages.reload");
    }

    private void border(CommandSender sender, String[] args) {
        admin(sender, () -> {
            // This check covers the shortest form, which is set, since args[0] is "border" itself;
            // center, expand and shrink check for a fourth argument below. For example, "border
            // set 500" gives args of length 3 and a size of 500.0.
            if (args.length < 3) {
                sender.sendMessage("/smp border <set|center|expand|shrink> ...");
                return;
            }
            switch (args[1].toLowerCase()) {
                case "set" -> {
                    Double size = parseDouble(sender, args[2]);
                    if (size != null) {
                        plugin.getBorderManager().set(sender, size);
                    }
                }
                case "center" -> {
                    if (args.length < 4) {
                        sender.sendMessage("/smp border center <x> <z>");
                        return;
                    }
                    // Both values are parsed before either is checked, so two bad numbers produce
                    // two invalid-number messages.
                    Double x = parseDouble(sender, args[2]);
                    Double z = parseDouble(sender, args[3]);
                    if (x != null && z != null) {
                        plugin.getBorderManager().center(sender, x, z);
                    }
                }
                // Expand and shrink take the same path and both call animate with the size and
                // seconds; the chosen word itself is not passed on. For example, "border shrink
                // 100 60" calls animate with 100.0 and 60.
                case "expand", "shrink" -> {
                    if (args.length < 4) {
                        sender.sendMessage("/smp border " + args[1].toLowerCase() + " <size> <seconds>");
                        return;
                    }
                    Double size = parseDouble(sender, args[2]);
                    Long seconds = parseLong(sender, args[3]);
                    if (size != null && seconds != null) {
                        plugin.getBorderManager().animate(sender, size, seconds);
                    }
                }
                default -> sender.sendMessage("/smp border <set|center|expand|shrink> ...");
            }
        });
    }

    private void end(CommandSender sender, String[] args) {
        admin(sender, () -> {
            // Only "stop" or "cancel" as the second word stops the event; any other second word,
            // or none, starts it.
            if (args.length >= 2 && (args[1].equalsIgnoreCase("stop") || args[1].equalsIgnoreCase("cancel"))) {
                plugin.getEndEventManager().stop(sender);
            } else {
                plugin.getEndEventManager().start(sender);
            }
        });
    }

    /**
     * The two flags choose the config list and the reply. For example, add=false and recipe=true
     * gives "/smp unblockrecipe <material>" as usage and the recipe-unblocked message.
     */
    private void materialListEdit(CommandSender sender, String[] args, boolean add, boolean recipe) {
        admin(sender, () -> {
            if (args.length < 2) {
                sender.sendMessage("/smp " + (add ? "block" : "unblock") + (recipe ? "recipe" : "item") + " <material>");
                return;
            }
            // The raw argument is uppercased before parsing, and the invalid-material reply shows
            // this uppercased text.
            String requested = args[1].toUpperCase();
            Optional<Material> material = MaterialUtil.parse(requested);
            if (material.isEmpty()) {
                plugin.getMessageManager().send(sender, "messages.invalid-material", Map.of("material", requested));
                return;
            }
            String path = recipe ? "custom-blocked-recipes.outputs" : "custom-blocked-items.materials";
            // The Material's own name is what gets stored, so every list entry uses the enum
            // spelling whatever the user typed.
            String canonical = material.get().name();
            if (add) {
                plugin.getConfigManager().addStringToList(path, canonical);
            } else {
                plugin.getConfigManager().removeStringFromList(path, canonical);
            }
            // After the config list changes, the restriction manager is reloaded so its cached
            // sets match; only an item change then sweeps online players' inventories.
            plugin.getRestrictionManager().reload();
            if (!recipe) {
                plugin.getRestrictionManager().enforceBlockedItemsForOnlinePlayers();
            }
            String message = recipe
                    ? (add ? "messages.recipe-blocked" : "messages.recipe-unblocked")
                    : (add ? "messages.item-blocked" : "messages.item-unblocked");
            plugin.getMessageManager().send(sender, message, Map.of("material", canonical));
        });
    }

    private void list(CommandSender sender, String[] args) {
        // This handler checks the admin permission directly rather than through admin().
        if (!sender.hasPermission("smpessentials.admin")) {
            plugin.getMessageManager().send(sender, "messages.no-permission");
            return;
        }
        if (args.length < 2) {
            sender.sendMessage("/smp list <blockeditems|blockedrecipes>");
            return;
        }
        if (args[1].equalsIgnoreCase("blockeditems")) {
            // Entries are sorted by enum name and joined with ", "; an empty set joins to "",
            // which isBlank turns into the fallback text.
            String values = plugin.getRestrictionManager().blockedItems().stream()
                    .sorted(Comparator.comparing(Enum::name))
                    .map(Enum::name)
                    .collect(Collectors.joining(", "));
            sender.sendMessage(values.isBlank() ? "No blocked items." : values);
        } else if (args[1].equalsIgnoreCase("blockedrecipes")) {
            String values = plugin.getRestrictionManager().blockedRecipes().stream()
                    .sorted(Comparator.comparing(Enum::name))
                    .map(Enum::name)
                    .collect(Collectors.joining(", "));
            sender.sendMessage(values.isBlank() ? "No blocked recipe outputs." : values);
        } else {
            sender.sendMessage("/smp list <blockeditems|blockedrecipes>");
        }
    }

    private void itemLimit(CommandSender sender, String[] args) {
        admin(sender, () -> {
            if (args.length < 3) {
                sender.sendMessage("/smp limit <material> <amount|off>");
                return;
            }
            // The material argument goes to MaterialUtil.parse unchanged here, unlike the block
            // and unblock commands, which uppercase it first.
            Optional<Material> material = MaterialUtil.parse(args[1]);
            if (material.isEmpty()) {
                plugin.getMessageManager().send(sender, "messages.invalid-material", Map.of("material", args[1]));
                return;
            }
            String path = "item-controls.limits." + material.get().name() + ".max-per-player";
            // "off" or "remove" deletes the material's whole section under item-controls.limits by
            // setting it to null, not just the max-per-player key.
            if (args[2].equalsIgnoreCase("off") || args[2].equalsIgnoreCase("remove")) {
                plugin.getConfigManager().setAndSave("item-controls.limits." + material.get().name(), null);
                plugin.getMessageManager().send(sender, "messages.item-limit-removed", Map.of("material", material.get().name()));
                return;
            }
            Integer amount = parseInt(sender, args[2]);
            if (amount == null) {
                return;
            }
            // Negative amounts are clamped to 0, so "-5" stores 0, and the reply shows the clamped
            // value too.
            plugin.getConfigManager().setAndSave(path, Math.max(0, amount));
            // Only the limit for this material is applied to each online player, not the full set
            // of limits.
            for (Player player : Bukkit.getOnlinePlayers()) {
                plugin.getItemControlManager().enforceLimit(player, material.get());
            }
            plugin.getMessageManager().send(sender, "messages.item-limit-set", Map.of("material", material.get().name(), "amount", String.valueOf(Math.max(0, amount))));
        });
    }

    private void itemCooldown(CommandSender sender, String[] args) {
        admin(sender, () -> {
            if (args.length < 3) {
                sender.sendMessage("/smp cooldown <material> <seconds|off>");
                return;
            }
            Optional<Material> material = MaterialUtil.parse(args[1]);
            if (material.isEmpty()) {
                plugin.getMessageManager().send(sender, "messages.invalid-material", Map.of("material", args[1]));
                return;
            }
            String path = "item-controls.cooldowns." + material.get().name() + ".seconds";
            if (args[2].equalsIgnoreCase("off") || args[2].equalsIgnoreCase("remove")) {
                // Setting the material's cooldown section to null removes it, including its
                // seconds key.
                plugin.getConfigManager().setAndSave("item-controls.cooldowns." + material.get().name(), null);
                plugin.getMessageManager().send(sender, "messages.item-cooldown-removed", Map.of("material", material.get().name()));
                return;
            }
            Integer seconds = parseInt(sender, args[2]);
            if (seconds == null) {
                return;
            }
            // Negative seconds are clamped to 0, the same way as limits, and no pass over online
            // players follows a cooldown change.
            plugin.getConfigManager().setAndSave(path, Math.max(0, seconds));
            plugin.getMessageManager().send(sender, "messages.item-cooldown-set", Map.of("material", material.get().name(), "time", String.valueOf(Math.max(0, seconds))));
        });
    }

    private void blockEnchant(CommandSender sender, String[] args) {
        admin(sender, () -> {
            if (args.length < 3) {
                sender.sendMessage("/smp blockenchant <enchant> <min-level>");
                return;
            }
            Optional<Enchantment> enchantment = EnchantUtil.parse(args[1]);
            if (enchantment.isEmpty()) {
                plugin.getMessageManager().send(sender, "messages.invalid-enchant", Map.of("enchant", args[1]));
                return;
            }
            Integer level = parseInt(sender, args[2]);
            if (level == null) {
                return;
            }
            // The config key comes from EnchantUtil.key, and that same key is echoed in the reply.
            String key = EnchantUtil.key(enchantment.get());
            // The minimum level is at least 1, so "0" or "-3" stores 1.
            plugin.getConfigManager().setAndSave("enchant-controls.blocked." + key + ".min-level", Math.max(1, level));
            // The manager must reload before it applies the rules, or it would apply the cached
            // rules from before this change.
            plugin.getEnchantControlManager().reload();
            plugin.getEnchantControlManager().enforceOnlinePlayers();
            plugin.getMessageManager().send(sender, "messages.enchant-rule-set", Map.of("enchant", key, "level", String.valueOf(Math.max(1, level))));
        });
    }

    private void unblockEnchant(CommandSender sender, String[] args) {
        admin(sender, () -> {
            if (args.length < 2) {
                sender.sendMessage("/smp unblockenchant <enchant>");
                return;
            }
            Optional<Enchantment> enchantment = EnchantUtil.parse(args[1]);
            if (enchantment.isEmpty()) {
                plugin.getMessageManager().send(sender, "messages.invalid-enchant", Map.of("enchant", args[1]));
                return;
            }
            String key = EnchantUtil.key(enchantment.get());
            // The whole entry for the enchantment is deleted; the manager reloads, but no pass
            // over online players follows.
            plugin.getConfigManager().setAndSave("enchant-controls.blocked." + key, null);
            plugin.getEnchantControlManager().reload();
            plugin.getMessageManager().send(sender, "messages.enchant-rule-removed", Map.of("enchant", key));
        });
    }

    private void help(CommandSender sender, String label) {
        // Only this header line goes through TextUtil.component with the configured prefix, which
        // defaults to ""; the rest are plain strings.
        sender.sendMessage(TextUtil.component(plugin.getConfigManager().getConfig().getString("settings.prefix", "") + "<white>Commands:"));
        // Each line starts with the label the sender typed, so an alias appears in the help text.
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
     * Runs the action only for senders with the admin permission; everyone else gets the
     * no-permission message and nothing runs.
     */
    private void admin(CommandSender sender, Runnable action) {
        if (!sender.hasPermission("smpessentials.admin")) {
            plugin.getMessageManager().send(sender, "messages.no-permission");
            return;
        }
        action.run();
    }

    /**
     * A NumberFormatException becomes an invalid-number message and a null return, and the boxed
     * return type is what lets null signal failure to the caller.
     */
    private Double parseDouble(CommandSender sender, String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException exception) {
            plugin.getMessageManager().send(sender, "messages.invalid-number", Map.of("value", value));
            return null;
        }
    }

    private Long parseLong(CommandSender sender, String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException exception) {
            plugin.getMessageManager().send(sender, "messages.invalid-number", Map.of("value", value));
            return null;
        }
    }

    /**
     * Values outside the int range, such as "3000000000", also throw NumberFormatException and get
     * the same invalid-number reply.
     */
    private Integer parseInt(CommandSender sender, String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException exception) {
            plugin.getMessageManager().send(sender, "messages.invalid-number", Map.of("value", value));
            return null;
        }
    }
}
