// Stand-in for the Paper server (stubs/): loads one plugin from plugin.yml, keeps worlds and players, advances
// ticks only when told, and runs a console that reads commands from standard input. Not the real server.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Player;
import org.bukkit.entity.Trident;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File root;
    private final PrintStream out;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private JavaPlugin plugin;

    /**
     * Plugins keep their data under root/plugins/<name>/; every message, broadcast, action bar,
     * boss bar and menu is printed to out.
     */
    public Server(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        worlds.put("world", new World("world", World.Environment.NORMAL));
        worlds.put("world_nether", new World("world_nether", World.Environment.NETHER));
        worlds.put("world_the_end", new World("world_the_end", World.Environment.THE_END));
        Bukkit.setServer(this);
    }

    /**
     * Reads plugin.yml through the loader, creates the main class, hands it its name, data folder,
     * logger and commands, and enables it.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws ReflectiveOperationException, IOException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("plugin.yml not found");
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, PluginCommand> own = new LinkedHashMap<>();
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((commandName, options) -> {
            PluginCommand command = new PluginCommand(commandName);
            own.put(commandName, command);
            // Only the bare name and aliases are registered; Bukkit also accepts the name prefixed
            // with the plugin's name and a colon.
            commands.put(commandName.toLowerCase(Locale.ROOT), command);
            List<String> aliases = options == null ? List.of() : (List<String>) options.getOrDefault("aliases", List.of());
            aliases.forEach(alias -> commands.put(alias.toLowerCase(Locale.ROOT), command));
        });
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(new File(new File(root, "plugins"), name), logger(name), own);
        // Only onEnable is called; Bukkit calls a plugin's onLoad before enabling it.
        plugin.onEnable();
        return plugin;
    }

    public void disable() {
        // Only onDisable runs; Bukkit also cancels the plugin's scheduled tasks and unregisters
        // its listeners.
        if (plugin != null) plugin.onDisable();
        print("plugin disabled");
    }

    /**
     * A new player enters at the overworld spawn and PlayerJoinEvent is fired.
     */
    public Player join(String name, boolean op) {
        World world = worlds.get("world");
        Player player = new Player(name, new Location(world, 0.5, world.getHighestBlockYAt(0, 0) + 1, 0.5), op);
        players.put(name, player);
        print(name + " joined" + (op ? " (op)" : ""));
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /**
     * Routes a command line to its command's executor with the label typed, lower-cased.
     */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        String label = words[0].toLowerCase(Locale.ROOT);
        PluginCommand command = commands.get(label);
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return;
        }
        // The executor's result is ignored; Bukkit sends the command's usage message when it
        // returns false.
        command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * The words after the label, the last one possibly empty, go to the command's tab completer.
     */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.stripLeading().replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (words.length < 2 || command == null || command.getTabCompleter() == null) return List.of();
        return command.getTabCompleter().onTabComplete(sender, command, words[0].toLowerCase(Locale.ROOT), Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * A plain left click on a raw slot of the player's open view.
     */
    public InventoryClickEvent click(Player player, int rawSlot) {
        InventoryView view = player.getOpenInventory();
        InventoryClickEvent event = new InventoryClickEvent(view, InventoryType.SlotType.CONTAINER, rawSlot, false);
        pluginManager.callEvent(event);
        return event;
    }

    /**
     * Each tick moves the world borders, runs due tasks, then prints boss bars that changed.
     */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            worlds.values().forEach(world -> world.getWorldBorder().tick());
            scheduler.tick();
            players.values().forEach(Player::printBossBarChanges);
        }
    }

    public int broadcast(Component message) {
        String text = plain(message);
        players.values().forEach(player -> player.sendMessage(text));
        console.sendMessage(text);
        return players.size() + 1;
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    public Player getPlayer(String name) {
        Player player = players.get(name);
        // Exact name, and throws when absent; Bukkit's getPlayer returns null for a player who is
        // not online.
        if (player == null) throw new IllegalArgumentException("No player named " + name);
        return player;
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public void print(String line) {
        out.println(line);
    }

    public static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }

    /**
     * The name is ignored; Bukkit's plugin logger prefixes every message with the plugin's name.
     */
    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // The raw message is printed: parameters are not filled in and an attached
                // throwable is dropped.
                print("[" + record.getLevel() + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        logger.setLevel(Level.INFO);
        return logger;
    }

    /**
     * One console line: join NAME [op], as NAME LINE, click NAME SLOT, wait SECONDS, tab LINE, a
     * player's action (give, key, use, release, hit, glide), or a console command.
     */
    private void console(String line) {
        String[] words = line.trim().split("\\s+", 3);
        switch (words[0]) {
            case "join" -> join(words[1], words.length > 2 && words[2].trim().equals("op"));
            case "as" -> dispatch(getPlayer(words[1]), words[2]);
            case "click" -> click(getPlayer(words[1]), Integer.parseInt(words[2].trim()));
            case "give", "key", "use", "release", "hit", "glide" -> act(words[0], getPlayer(words[1]), words.length > 2 ? words[2].trim().split("\\s+") : new String[0]);
            case "wait" -> tick(Integer.parseInt(words[1]) * 20);
            case "tab" -> print("completions: " + String.join(" ", tabComplete(console, line.stripLeading().substring(3).stripLeading())));
            default -> dispatch(console, line);
        }
    }

    /**
     * give NAME MATERIAL SLOT puts one item in an inventory slot; key NAME RAWSLOT N presses number
     * key N over a raw slot of the open view; use NAME SLOT right-clicks with that slot's item;
     * release NAME SLOT ends that use (a bow or crossbow shoots, a trident or ender pearl flies,
     * anything else is eaten or drunk); hit NAME VICTIM; glide NAME. Prints whether it was refused.
     */
    private void act(String verb, Player player, String[] args) {
        if (verb.equals("give")) {
            player.getInventory().setItem(Integer.parseInt(args[1]), new ItemStack(Material.matchMaterial(args[0])));
            return;
        }
        ItemStack item = verb.equals("use") || verb.equals("release") ? player.getInventory().getItem(Integer.parseInt(args[0])) : null;
        Event event = switch (verb) {
            case "key" -> new InventoryClickEvent(player.getOpenInventory(), InventoryType.SlotType.CONTAINER, Integer.parseInt(args[0]), Integer.parseInt(args[1]) - 1);
            case "use" -> new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, item, EquipmentSlot.HAND);
            case "release" -> switch (item.getType()) {
                case BOW, CROSSBOW -> new EntityShootBowEvent(player, item);
                case TRIDENT -> new ProjectileLaunchEvent(new Trident(player));
                case ENDER_PEARL -> new ProjectileLaunchEvent(new EnderPearl(player));
                default -> new PlayerItemConsumeEvent(player, item);
            };
            case "hit" -> new EntityDamageByEntityEvent(getPlayer(args[0]), player);
            default -> new EntityToggleGlideEvent(player, true);
        };
        pluginManager.callEvent(event);
        print("-> " + player.getName() + " " + verb + (event.isCancelled() ? ": refused" : ": done"));
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar stand-in-server.jar <plugin jar>");
            System.exit(2);
        }
        Server server = new Server(new File("."), System.out);
        try (URLClassLoader loader = new URLClassLoader(new URL[]{new File(args[0]).toURI().toURL()}, Server.class.getClassLoader())) {
            server.load(loader);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.isBlank() || line.startsWith("#")) continue;
                server.print("> " + line);
                try {
                    server.console(line);
                } catch (RuntimeException exception) {
                    server.print("error: " + exception);
                }
            }
            server.disable();
        }
    }
}
