/*
 * Shared base for the plugin tests. Each test reaches the plugin only through the fields that load
 * sets, a plugin cast from the loaded main class and the world named world, plus the helpers. The
 * helpers send console commands, read the last reply of the console or a player, rewrite and
 * reload config.yml, and fire events. They also report which menu is open and how many items of a
 * material a player holds.
 */
package pl.zalrora.smpessentials;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import pl.zalrora.smpessentials.gui.GuiHolder;

/**
 * Loads the plugin as the README's start does: the stand-in server reads plugin.yml and enables the
 * main class, in a fresh folder for every test.
 */
abstract class PluginHarness {
    @TempDir
    File folder;
    /**
     * Collects everything the server prints, such as the enable banner; the PrintStream flushes on
     * each println, so the contents are current.
     */
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Server server;
    SMPEssentialsPlugin plugin;
    World world;

    @BeforeEach
    void load() throws Exception {
        server = new Server(folder, new PrintStream(out, true));
        plugin = (SMPEssentialsPlugin) server.load(getClass().getClassLoader());
        world = server.getWorld("world");
    }

    void run(String line) {
        server.dispatch(server.getConsoleSender(), line);
    }

    String consoleReply() {
        List<String> messages = server.getConsoleSender().getMessages();
        // Expects at least one console message, because get(-1) on an empty list throws;
        // lastMessage returns null in that case instead.
        return messages.get(messages.size() - 1);
    }

    static String lastMessage(Player player) {
        return player.getMessages().isEmpty() ? null : player.getMessages().get(player.getMessages().size() - 1);
    }

    /**
     * Changes config.yml on disk, then reloads as /smp reload does.
     */
    void configure(String path, Object value) throws Exception {
        File file = new File(plugin.getDataFolder(), "config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set(path, value);
        config.save(file);
        plugin.reloadRuntime();
    }

    Object saved(String path) {
        return YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "config.yml")).get(path);
    }

    <T extends Event> T fire(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    static String menu(Player player) {
        // Null whenever the top inventory's holder is not a GuiHolder, for example when no plugin
        // menu is open.
        return player.getOpenInventory().getTopInventory().getHolder() instanceof GuiHolder holder ? holder.id() : null;
    }

    static int count(Player player, org.bukkit.Material material) {
        int total = 0;
        // Sums stack amounts and skips empty slots, so one stack of 16 bread counts as 16.
        for (ItemStack item : player.getInventory().getContents()) if (item != null && item.getType() == material) total += item.getAmount();
        return total;
    }
}
