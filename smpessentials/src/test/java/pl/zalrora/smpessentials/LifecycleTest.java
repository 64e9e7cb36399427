/*
 * Checks the plugin from enable to disable: enabling writes config.yml and prints a banner,
 * disabling stops timed work, reloading re-reads a hand-edited file, and the command answers help
 * and tab completion. Each test starts from the plugin that PluginHarness has already enabled. It
 * drives the plugin only through console lines, player joins and server ticks, then reads world,
 * player and saved-config state. Ticks advance only when a test calls tick, so delayed work can be
 * checked both before and after it runs.
 */
package pl.zalrora.smpessentials;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class LifecycleTest extends PluginHarness {

    @Test
    void enableWritesConfigAndBannerAndChecksOnlinePlayersATickLater() throws Exception {
        // The harness loaded the plugin before this test began, so the default config must already
        // exist under plugins/SMPEssentials before any command runs.
        assertTrue(new File(folder, "plugins/SMPEssentials/config.yml").isFile());
        assertTrue(out.toString().contains("SMP Essentials enabled"));
        // The TNT rule is saved in config.yml inside folder, and the second Server below reads
        // that same folder again.
        run("smp blockitem TNT");
        plugin.onDisable();

        // A restart with a player already online who holds a blocked item.
        server = new Server(folder, new PrintStream(out, true));
        // Alex joins before the plugin is loaded, so no plugin listener sees his PlayerJoinEvent;
        // only the check of players already online can remove the TNT.
        Player alex = server.join("Alex", false);
        alex.getInventory().addItem(new ItemStack(Material.TNT));
        server.load(getClass().getClassLoader());
        // The TNT is still there right after load, which pins that the sweep waits for a scheduled
        // task instead of running inside onEnable.
        assertEquals(1, count(alex, Material.TNT));
        // One tick moves the borders, runs every due task once and prints boss bar changes, which
        // is enough for the one-tick-late check.
        server.tick(1);
        assertEquals(0, count(alex, Material.TNT));
    }

    @Test
    void disableStopsEndEventAndPvpProtection() {
        Player alex = server.join("Alex", true);
        run("smp start");
        run("smp end");
        // Start adds the PvP countdown bar and end adds the end-event bar; activeBossBars is cast
        // to List only to read its size.
        assertEquals(2, ((List<?>) alex.activeBossBars()).size());
        // disable calls onDisable on the loaded plugin, which must hide every bar and halt the
        // border shrink.
        server.disable();
        assertFalse(alex.activeBossBars().iterator().hasNext());
        // The size is recorded before 200 ticks pass; any shrink still running would move the
        // border and break the equality.
        double size = world.getWorldBorder().getSize();
        server.tick(200);
        assertEquals(size, world.getWorldBorder().getSize());
    }

    @Test
    void helpEchoesTheAliasAndAnswersUnknownSubcommands() {
        run("smp");
        // A bare label prints the help list to the console; only one of its lines is checked.
        assertTrue(server.getConsoleSender().getMessages().contains("/smp border set <size>"));
        // dispatch passes on the label as typed, lower-cased, so the usage reply for an unknown
        // word must echo smpe rather than smp.
        run("smpe foo");
        assertEquals("/smpe list blockeditems | blockedrecipes", consoleReply());
    }

    @Test
    void reloadReadsEditedConfigAndEnforcesIt() throws Exception {
        Player alex = server.join("Alex", false);
        alex.getInventory().addItem(new ItemStack(Material.DIAMOND));
        File file = new File(plugin.getDataFolder(), "config.yml");
        // The file text is edited directly, so the replace matches only if the saved config keeps
        // exactly this block; otherwise nothing changes and the later asserts fail.
        java.nio.file.Files.writeString(file.toPath(), java.nio.file.Files.readString(file.toPath())
                .replace("custom-blocked-items:\n  enabled: true\n  materials: []", "custom-blocked-items:\n  enabled: true\n  materials: [DIAMOND]"));
        run("smp reload");
        assertEquals("[SMP] Configuration reloaded.", consoleReply());
        // No tick runs between the reload and this check, so online inventories are swept during
        // the reload command itself.
        assertEquals(0, count(alex, Material.DIAMOND));
        run("smp list blockeditems");
        assertEquals("DIAMOND", consoleReply());
    }

    @Test
    void tabCompletesSubcommandsAndTheirWords() {
        // tabComplete splits on single spaces and keeps the trailing empty word, so "smp " asks
        // for the first argument with an empty prefix.
        assertTrue(server.tabComplete(server.getConsoleSender(), "smp ").containsAll(List.of("menu", "border", "blockenchant", "list")));
        // The list is compared with assertEquals, so the matches must come in exactly this order.
        assertEquals(List.of("blockitem", "blockrecipe", "blockenchant"), server.tabComplete(server.getConsoleSender(), "smp bloc"));
        assertEquals(List.of("set", "shrink"), server.tabComplete(server.getConsoleSender(), "smp border s"));
        // The lower-case prefix totem must match the upper-case material name.
        assertEquals(List.of("TOTEM_OF_UNDYING"), server.tabComplete(server.getConsoleSender(), "smp limit totem"));
        assertEquals(List.of("SHARPNESS"), server.tabComplete(server.getConsoleSender(), "smp blockenchant sha"));
        // The trailing space makes the cooldown value the word being completed.
        assertEquals(List.of("off"), server.tabComplete(server.getConsoleSender(), "smp cooldown BOW "));
        assertEquals(List.of(), server.tabComplete(server.getConsoleSender(), "smp border set "));
    }

    @Test
    void playersJoiningMidEventSeeTheRunningBossBars() {
        server.join("Alex", true);
        run("smp start");
        run("smp end");
        // Bob joins only after both bars have started, so the plugin's handling of the
        // PlayerJoinEvent fired by join is what must show them to him.
        Player bob = server.join("Bob", false);
        assertEquals(2, ((List<?>) bob.activeBossBars()).size());
    }

    @Test
    void configuredDefaultBorderIsApplied() throws Exception {
        // configure saves each value and reloads at once, so both changes are live before the
        // border command.
        configure("border.default-center-x", 100.0);
        configure("border.damage-amount", 1.5);
        // Moving the border to 42 first makes the later reset to defaults visible.
        run("smp border set 42");
        plugin.getBorderManager().applyConfiguredDefaults();
        // The values not configured above, such as size 5000 and the warning distance and damage
        // buffer of 5, are expected from the config's defaults.
        assertEquals(5000, world.getWorldBorder().getSize());
        assertEquals(100, world.getWorldBorder().getCenter().getX());
        assertEquals(5, world.getWorldBorder().getWarningDistance());
        assertEquals(5, world.getWorldBorder().getDamageBuffer());
        assertEquals(1.5, world.getWorldBorder().getDamageAmount());
    }
}
