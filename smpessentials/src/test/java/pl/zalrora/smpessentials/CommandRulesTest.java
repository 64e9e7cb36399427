/*
 * Sends /smp commands through the harness's fake server. It checks permission gates, argument
 * errors and unloaded worlds through the reply text, the world border size and the saved config.
 */
package pl.zalrora.smpessentials;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CommandRulesTest extends PluginHarness {

    @Test
    void adminCommandsNeedAdminAndReloadTakesItsOwnPermission() {
        // Passing false joins the player without operator status; the operator test joins with
        // true.
        Player bob = server.join("Bob", false);
        // Each admin command, reload included, gets the same refusal before any permission is
        // granted.
        for (String line : new String[]{"smp border set 10", "smp end", "smp list blockeditems", "smp reload"}) {
            server.dispatch(bob, line);
            assertEquals("[SMP] You don't have permission to do that.", lastMessage(bob), line);
        }
        // The refused border set left the border at its starting size.
        assertEquals(59999968, world.getWorldBorder().getSize());
        // The reload permission alone is enough for reload.
        bob.grant("smpessentials.reload");
        server.dispatch(bob, "smp reload");
        assertEquals("[SMP] Configuration reloaded.", lastMessage(bob));
        bob.grant("smpessentials.admin");
        server.dispatch(bob, "smp border set 10");
        assertEquals(10, world.getWorldBorder().getSize());
    }

    @Test
    void badNumbersMaterialsAndEnchantmentsAreReported() {
        run("smp border set ten");
        assertEquals("[SMP] ten is not a valid number.", consoleReply());
        run("smp border expand 100 1.5");
        assertEquals("[SMP] 1.5 is not a valid number.", consoleReply());
        // Three billion is larger than the largest int, 2147483647, and is refused as a number.
        run("smp limit TNT 3000000000");
        assertEquals("[SMP] 3000000000 is not a valid number.", consoleReply());
        // Material errors echo the name in upper case, while the cooldown and enchantment errors
        // below echo the word as typed.
        run("smp blockitem stone_swordx");
        assertEquals("[SMP] STONE_SWORDX is not a valid material.", consoleReply());
        run("smp cooldown nothing 3");
        assertEquals("[SMP] nothing is not a valid material.", consoleReply());
        run("smp blockenchant sharpest 2");
        assertEquals("[SMP] sharpest is not a valid enchantment.", consoleReply());
        run("smp border center 5");
        assertEquals("/smp border center <x> <z>", consoleReply());
        // None of the failed commands changed the border or stored a limit.
        assertEquals(59999968, world.getWorldBorder().getSize());
        assertNull(saved("item-controls.limits.TNT"));
    }

    @Test
    void aWorldThatIsNotLoadedIsReported() throws Exception {
        // Pointing both world settings at an unloaded world makes border, ready and end each stop
        // with the same report.
        configure("border.default-world", "arena");
        configure("smp-start.world", "arena");
        run("smp border set 100");
        assertEquals("[SMP] World arena is not loaded.", consoleReply());
        run("smp ready");
        assertEquals("[SMP] World arena is not loaded.", consoleReply());
        run("smp end");
        assertEquals("[SMP] World arena is not loaded.", consoleReply());
    }

    @Test
    void turningBypassPermissionsOffHoldsOperatorsToTheRules() throws Exception {
        Player admin = server.join("Admin", true);
        admin.getInventory().addItem(new ItemStack(Material.TNT));
        run("smp blockitem TNT");
        assertEquals(1, count(admin, Material.TNT));
        // Switching the bypass off takes effect at once: the operator's TNT is removed without
        // another command.
        configure("restrictions.bypass-permission-enabled", false);
        assertEquals(0, count(admin, Material.TNT));
    }
}
