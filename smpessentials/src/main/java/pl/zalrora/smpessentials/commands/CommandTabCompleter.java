/*
 * Suggestions depend only on how many words are typed and on the first word. The sender, command
 * and alias are never read, so every sender gets the same list. Each list is narrowed to options
 * that start with the word being typed, ignoring case.
 */
package pl.zalrora.smpessentials.commands;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.enchantments.Enchantment;

import pl.zalrora.smpessentials.util.EnchantUtil;

/**
 * Completes /smp by prefix: the subcommands SMPCommand handles, then the words each of them takes.
 */
public class CommandTabCompleter implements TabCompleter {
    /**
     * These are offered in this order when the first word is being typed.
     */
    private static final List<String> SUBCOMMANDS = List.of("menu", "reload", "ready", "start", "end", "border", "blockitem", "unblockitem",
            "blockrecipe", "unblockrecipe", "limit", "cooldown", "blockenchant", "unblockenchant", "list");

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) return matching(SUBCOMMANDS, args[0]);
        // Lowercased so that a first word typed as BORDER still gets the border options as its
        // second word.
        String subcommand = args[0].toLowerCase(Locale.ROOT);
        if (args.length == 2) {
            List<String> options = switch (subcommand) {
                case "border" -> List.of("set", "center", "expand", "shrink");
                case "end" -> List.of("stop", "cancel");
                case "list" -> List.of("blockeditems", "blockedrecipes");
                // Material names are upper-case enum constants, and matching lowercases both
                // sides, so typing dia offers DIAMOND_SWORD.
                case "blockitem", "unblockitem", "blockrecipe", "unblockrecipe", "limit", "cooldown" -> Arrays.stream(Material.values()).map(Enum::name).toList();
                case "blockenchant", "unblockenchant" -> Arrays.stream(Enchantment.values()).map(EnchantUtil::key).toList();
                default -> List.of();
            };
            return matching(options, args[1]);
        }
        // Only limit and cooldown take a fixed third word.
        if (args.length == 3 && (subcommand.equals("limit") || subcommand.equals("cooldown"))) return matching(List.of("off"), args[2]);
        // Returns an empty list rather than null, so the server adds no default suggestions after
        // the last word handled here.
        return List.of();
    }

    /**
     * An empty typed word is a prefix of every option, so it returns the whole list.
     */
    private List<String> matching(List<String> options, String typed) {
        String prefix = typed.toLowerCase(Locale.ROOT);
        return options.stream().filter(option -> option.toLowerCase(Locale.ROOT).startsWith(prefix)).toList();
    }
}
