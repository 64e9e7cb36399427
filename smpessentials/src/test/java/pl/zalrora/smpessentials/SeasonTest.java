/*
 * Follows one season through its commands. smp ready gathers players on dry land inside a tiny
 * border with PvP off, and smp start grows the border while a boss bar counts down PvP protection.
 * smp end shrinks the border around a dry arena, either in phases or in one move. Time moves only
 * through Server.tick, at 20 ticks a second, so tests check the state just before and just after a
 * countdown or a shrink ends. Hits are sent as EntityDamageByEntityEvent and judged by whether a
 * listener cancelled them.
 */
package pl.zalrora.smpessentials;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.WorldBorder;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class SeasonTest extends PluginHarness {

    /**
     * Reads only the first active bar and throws if none is shown, so the tests check for absence
     * with hasNext instead.
     */
    private static String bossBar(Player player) {
        BossBar bar = player.activeBossBars().iterator().next();
        return Server.plain(bar.name());
    }

    /**
     * Returns true when a listener cancelled the hit of damager on victim.
     */
    private boolean hit(Player attacker, Entity damager, Player victim) {
        return fire(new EntityDamageByEntityEvent(victim, damager)).isCancelled();
    }

    @Test
    void readyMovesPreparedPlayersToADrySpawnInsideASmallBorder() {
        // The surface around the origin is flooded, so ready has to produce dry ground for the
        // spawn.
        world.fillSurface(-20, -20, 20, 20, Material.WATER);
        Player alex = server.join("Alex", false);
        // Low health, hunger, poison and creative mode are each set so ready can be seen resetting
        // every one of them.
        alex.setHealth(3);
        alex.setFoodLevel(2);
        alex.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 100, 1));
        alex.setGameMode(GameMode.CREATIVE);
        run("smp ready");

        Location spawn = alex.getLocation();
        // Every column within 8 blocks of the spawn must be topped with grass, which covers the
        // whole 16-wide border centred there.
        for (int x = (int) spawn.getX() - 8; x <= spawn.getX() + 8; x++) {
            for (int z = (int) spawn.getZ() - 8; z <= spawn.getZ() + 8; z++) {
                assertEquals(Material.GRASS_BLOCK, world.getBlockAt(x, world.getHighestBlockYAt(x, z), z).getType());
            }
        }
        // The spawn Y is one above the highest block of the origin column.
        assertEquals(world.getHighestBlockYAt(0, 0) + 1, spawn.getY());
        assertEquals(20, alex.getHealth());
        assertEquals(20, alex.getFoodLevel());
        assertTrue(alex.getActivePotionEffects().isEmpty());
        assertEquals(GameMode.SURVIVAL, alex.getGameMode());
        assertEquals(16, world.getWorldBorder().getSize());
        assertEquals(spawn.getX(), world.getWorldBorder().getCenter().getX());
        assertFalse(world.getPVP());
        assertEquals("The SMP in world is ready. Get set!", lastMessage(alex));
    }

    @Test
    void readyProtectionHasNoEnd() {
        Player alex = server.join("Alex", false);
        Player bob = server.join("Bob", false);
        // A countdown left from an earlier start ends too.
        run("smp start");
        // ready after start must cancel start's countdown.
        run("smp ready");
        // 20 * 600 ticks is ten minutes, far past the 120-second countdown, yet the hit is still
        // refused.
        server.tick(20 * 600);
        assertTrue(hit(alex, alex, bob));
        assertEquals("[SMP] PvP is off until the SMP starts.", lastMessage(alex));
    }

    @Test
    void startGrowsTheBorderAndCountsDownPvpProtection() throws Exception {
        configure("smp-start.start.give-starter-items", true);
        // Entries are a material with an optional :count; only bread and the sword are checked, so
        // the start must still succeed when the entry "nothing 3" gives no item.
        configure("smp-start.start.starter-items", List.of("bread:16", "stone_sword", "nothing 3"));
        Player alex = server.join("Alex", false);
        Player bob = server.join("Bob", false);
        // ready comes first, so start grows the border from 16 to 5000.
        run("smp ready");
        run("smp start");
        assertEquals("The SMP has started! The border grows to 5000.", lastMessage(alex));
        assertEquals(16, count(alex, Material.BREAD));
        assertEquals(1, count(alex, Material.STONE_SWORD));
        assertEquals("PvP protection: 120s", bossBar(alex));

        // A player's snowball counts as that player's hit; a mob's hit does not.
        assertTrue(hit(alex, new Snowball(alex), bob));
        // The refusal goes to the snowball's shooter, who counts as the attacker.
        assertEquals("[SMP] PvP protection is active for 120 more seconds.", lastMessage(alex));
        assertFalse(hit(null, new Entity(bob.getLocation()), bob));

        // One tick past 60 seconds, the bar shows 60s left.
        server.tick(20 * 60 + 1);
        assertEquals("PvP protection: 60s", bossBar(alex));
        // This brings the total to 1201 + 1199 = 2400 ticks, exactly 120 seconds, and protection
        // still holds; PvP turns on only with tick 2401.
        server.tick(20 * 60 - 1);
        assertTrue(hit(alex, alex, bob));
        server.tick(1);
        assertTrue(world.getPVP());
        assertFalse(alex.activeBossBars().iterator().hasNext());
        assertEquals("PvP is now enabled!", lastMessage(alex));
        assertFalse(hit(alex, alex, bob));
        // The border has now grown for 3000 ticks, or 150 s, and sits halfway from 16 to 5000 at
        // 2508, so the whole grow takes about 300 s.
        server.tick(20 * 30 - 1);
        assertEquals(16 + (5000 - 16) / 2.0, world.getWorldBorder().getSize(), 1);
        // Another 150 s completes the grow to 5000.
        server.tick(20 * 150);
        assertEquals(5000, world.getWorldBorder().getSize());
    }

    @Test
    void protectionOfZeroSecondsEnablesPvpAtOnce() throws Exception {
        // With zero seconds of protection, PvP is on right after start and no countdown bar is
        // shown.
        configure("smp-start.start.pvp-protection-seconds", 0);
        Player alex = server.join("Alex", false);
        run("smp ready");
        run("smp start");
        assertTrue(world.getPVP());
        assertFalse(alex.activeBossBars().iterator().hasNext());
    }

    @Test
    void endEventShrinksInPhasesAroundADryArena() throws Exception {
        configure("end-event.announce-phases", true);
        configure("end-event.announce-final-fight", true);
        // The wide flood forces the end event to place its arena centre on dry land.
        world.fillSurface(-70, -70, 70, 70, Material.WATER);
        Player alex = server.join("Alex", false);
        run("smp border set 300");
        run("smp end");
        WorldBorder border = world.getWorldBorder();
        Location center = border.getCenter();
        // The block at the border centre, taken at the origin column's highest Y, must not be
        // water.
        assertNotEquals(Material.WATER, world.getBlockAt((int) center.getX(), world.getHighestBlockYAt(0, 0), (int) center.getZ()).getType());
        // From 300, the first phase aims for 100 and announces it at once.
        assertTrue(alex.getMessages().contains("The border now shrinks to 100."));
        assertTrue(bossBar(alex).startsWith("End event: border"));

        // After 60 s plus one tick, the first phase has reached 100, the next target of 80 is
        // announced, and the action bar showed 0s left as the phase ended.
        server.tick(20 * 60 + 1);
        assertEquals(100, border.getSize());
        assertTrue(alex.getMessages().contains("The border now shrinks to 80."));
        assertTrue(alex.getActionBars().contains("Border: 100 | 0s left"));
        // Four more phases of at most 61 s each take the border from 100 down to the final 20.
        server.tick(20 * 61 * 4);
        assertEquals(20, border.getSize());
        // The final fight is announced and the end bar removed once the last phase is done.
        assertEquals("Final fight! The border stands at 20.", lastMessage(alex));
        assertFalse(alex.activeBossBars().iterator().hasNext());
    }

    @Test
    void endEventShrinksOnceWhenPhasesAreOffAndStopFreezesIt() throws Exception {
        configure("end-event.phased-shrink.enabled", false);
        configure("end-event.broadcast-every-seconds", 300);
        Player alex = server.join("Alex", false);
        // With phases off, the border shrinks in one move from 1100; halfway through a 600 s move
        // it has dropped by 500 to 600, which puts the target at 100.
        run("smp border set 1100");
        run("smp end");
        server.tick(20 * 300 + 1);
        assertEquals(600, world.getWorldBorder().getSize(), 1);
        // With a broadcast every 300 s, lines ending in 600s left and 300s left both appear within
        // these first 300 s.
        assertTrue(alex.getMessages().stream().anyMatch(message -> message.endsWith("| 600s left")));
        assertTrue(alex.getMessages().stream().anyMatch(message -> message.endsWith("| 300s left")));
        // end stop must freeze the border where it stands and remove the bar, so 100 more seconds
        // leave the size unchanged.
        run("smp end stop");
        assertEquals("[SMP] The end event was stopped.", consoleReply());
        double frozen = world.getWorldBorder().getSize();
        server.tick(20 * 100);
        assertEquals(frozen, world.getWorldBorder().getSize());
        assertFalse(alex.activeBossBars().iterator().hasNext());
    }

    @Test
    void borderCommandsSetCenterAndMoveOverSeconds() {
        // Each border command replies to the console with the values it applied.
        run("smp border set 200");
        assertEquals("[SMP] Border set to 200.", consoleReply());
        // The center accepts decimals and negative numbers.
        run("smp border center 10 -20.5");
        assertEquals("[SMP] Border centered on 10, -20.5.", consoleReply());
        assertEquals(-20.5, world.getWorldBorder().getCenter().getZ());
        // expand 400 10 moves the border from 200 to 400 over 10 s, so after 100 ticks (5 s) the
        // size is halfway, at 300.
        run("smp border expand 400 10");
        assertEquals("[SMP] Border moving to 400 over 10 seconds.", consoleReply());
        server.tick(100);
        assertEquals(300, world.getWorldBorder().getSize());
        server.tick(100);
        // The expand has finished at 400, and shrink 100 5 reaches 100 in exactly 100 ticks.
        run("smp border shrink 100 5");
        server.tick(100);
        assertEquals(100, world.getWorldBorder().getSize());
    }
}
