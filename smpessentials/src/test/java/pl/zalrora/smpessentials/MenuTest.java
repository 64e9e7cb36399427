/*
 * Drives the in-game menu the way a player would. A command opens the menu, and Server.click fires
 * a plain left click on a raw slot. The test then learns which menu is open from the GuiHolder id
 * and reads what config.yml now holds. The tests pin the slot layout of the main menu and its
 * sub-menus, the permission checks on opening and on each button, and that toggles are saved and
 * enforced on online players at once. They also check that season buttons pass through a confirm
 * menu unless the config turns it off.
 */
package pl.zalrora.smpessentials;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class MenuTest extends PluginHarness {

    /**
     * Alex joins as op, which these tests rely on to pass the menu and button permission checks,
     * and then opens the main menu by command.
     */
    private Player openMenu() {
        Player alex = server.join("Alex", true);
        server.dispatch(alex, "smp menu");
        return alex;
    }

    /**
     * Joins every lore line of the item in that slot of the open top inventory into one plain
     * string, so a contains check works whichever line holds the text.
     */
    private static String lore(Player player, int slot) {
        return player.getOpenInventory().getTopInventory().getItem(slot).getItemMeta().lore().stream().map(Server::plain).reduce("", String::concat);
    }

    @Test
    void mainMenuOpensForPlayersWithMenuOrAdminPermission() {
        Player alex = openMenu();
        assertEquals("main", menu(alex));
        assertEquals("SMP Essentials", Server.plain(alex.getOpenInventory().getTopInventory().title()));

        // Bob is not op, so opening is refused and no GuiHolder ends up on top, which makes menu
        // return null.
        Player bob = server.join("Bob", false);
        server.dispatch(bob, "smp menu");
        assertNull(menu(bob));
        assertEquals("[SMP] You don't have permission to do that.", lastMessage(bob));
        // grant gives only the menu permission, not the one the buttons check.
        bob.grant("smpessentials.menu");
        server.dispatch(bob, "smp menu");
        assertEquals("main", menu(bob));
        // Menu access alone does not reach the buttons, but Close still works.
        server.click(bob, 10);
        assertEquals("[SMP] You don't have permission to do that.", lastMessage(bob));
        // The refused click must not have written anything: the saved toggle is still false.
        assertEquals(false, saved("blocked-groups.netherite-armor.enabled"));
        server.click(bob, 53);
        assertNull(menu(bob));

        // From the console, menu is refused because only a player can have an inventory opened.
        run("smp menu");
        assertEquals("[SMP] Only players can use this.", consoleReply());
    }

    @Test
    void groupTogglesAreSavedEnforcedAndShown() {
        Player alex = openMenu();
        // Bob holds netherite armour and is gliding before any toggle, so enforcement has to reach
        // players who are already online.
        Player bob = server.join("Bob", false);
        bob.getInventory().addItem(new ItemStack(Material.NETHERITE_CHESTPLATE));
        bob.setGliding(true);
        // Slots 10 to 16 are the seven item groups; Map.of gives no iteration order, which is
        // harmless because each click flips only its own path.
        Map<Integer, String> groups = Map.of(10, "netherite-armor", 11, "netherite-tools", 12, "mace", 13, "elytra",
                14, "totems", 15, "ender-pearls", 16, "shields");
        groups.forEach((slot, group) -> {
            server.click(alex, slot);
            // The group name is passed as the assertion message so a failing slot is named; the
            // click must save true, keep the main menu open and redraw that slot's lore.
            assertEquals(true, saved("blocked-groups." + group + ".enabled"), group);
            assertEquals("main", menu(alex));
            assertTrue(lore(alex, slot).contains("Status: Blocked"), group);
        });
        // No tick ran, so blocking netherite-armor must take the chestplate and blocking elytra
        // must stop the glide immediately.
        assertEquals(0, count(bob, Material.NETHERITE_CHESTPLATE));
        assertFalse(bob.isGliding());
        // A second click on slot 10 flips the same path back to false and redraws the lore as
        // Allowed.
        server.click(alex, 10);
        assertEquals(false, saved("blocked-groups.netherite-armor.enabled"));
        assertTrue(lore(alex, 10).contains("Status: Allowed"));
    }

    @Test
    void seasonButtonsGoThroughTheConfirmMenu() throws Exception {
        Player alex = openMenu();
        // Slot 23 is the end event; with confirmation on, it opens the confirm menu, where 15
        // cancels and 11 confirms.
        server.click(alex, 23);
        assertEquals("confirm", menu(alex));
        // Cancelling returns to main and starts nothing, so no boss bar appears.
        server.click(alex, 15);
        assertEquals("main", menu(alex));
        assertFalse(alex.activeBossBars().iterator().hasNext());

        // Slot 21 is ready and slot 22 is start, each confirmed with 11; the menu is opened again
        // by command before the start button is used.
        server.click(alex, 21);
        server.click(alex, 11);
        assertEquals("The SMP in world is ready. Get set!", lastMessage(alex));
        server.dispatch(alex, "smp menu");
        server.click(alex, 22);
        server.click(alex, 11);
        assertEquals("The SMP has started! The border grows to 5000.", lastMessage(alex));

        // With the confirm menu turned off, slot 23 starts the end event at once and no menu stays
        // open.
        configure("gui.use-confirmation-gui", false);
        server.dispatch(alex, "smp menu");
        server.click(alex, 23);
        assertNull(menu(alex));
        assertEquals("The end event has begun in world! The border is shrinking.", lastMessage(alex));
    }

    @Test
    void readOnlySubMenusListTheirRulesAndGoBack() {
        // One rule of each kind is added so that every read-only list has an entry at slot 0.
        run("smp blockitem TNT");
        run("smp blockrecipe DIAMOND_SWORD");
        run("smp limit ENDER_PEARL 16");
        run("smp blockenchant sharpness 3");
        Player alex = openMenu();
        // In each sub-menu, clicking the entry at slot 0 must leave the same menu open, and 49
        // goes back to main.
        Map<Integer, String> menus = Map.of(19, "blocked-items", 20, "blocked-recipes", 28, "item-controls", 29, "enchant-controls");
        menus.forEach((slot, id) -> {
            server.click(alex, slot);
            assertEquals(id, menu(alex));
            server.click(alex, 0);
            assertEquals(id, menu(alex));
            server.click(alex, 49);
            assertEquals("main", menu(alex));
        });
        server.click(alex, 19);
        // Blocked items and blocked recipes show their material at slot 0, limits put the cap in
        // the lore, and enchant rules show the enchant as the display name.
        assertEquals(Material.TNT, alex.getOpenInventory().getTopInventory().getItem(0).getType());
        server.click(alex, 49);
        server.click(alex, 20);
        assertEquals(Material.DIAMOND_SWORD, alex.getOpenInventory().getTopInventory().getItem(0).getType());
        server.click(alex, 49);
        server.click(alex, 28);
        assertTrue(lore(alex, 0).contains("Max per player: 16"));
        server.click(alex, 49);
        server.click(alex, 29);
        // The enchant was typed in lower case but is listed as SHARPNESS.
        assertEquals("SHARPNESS", Server.plain(alex.getOpenInventory().getTopInventory().getItem(0).getItemMeta().displayName()));
    }

    @Test
    void borderMenuAppliesTheDefaultSize() {
        Player alex = openMenu();
        // The border is set to 300 after the menu opens, so the button at 20 has something to
        // change.
        run("smp border set 300");
        // Slot 24 opens the border menu; there, 20 applies the configured default of 5000 and
        // reports it to the player who clicked.
        server.click(alex, 24);
        assertEquals("border", menu(alex));
        server.click(alex, 20);
        assertEquals(5000, world.getWorldBorder().getSize());
        assertEquals("[SMP] Border set to 5000.", lastMessage(alex));
        server.click(alex, 49);
        assertEquals("main", menu(alex));
    }

    @Test
    void pluginSettingsToggleTheirPaths() {
        Player alex = openMenu();
        // Slot 25 opens the settings menu; each listed slot flips one boolean path that must start
        // out true.
        server.click(alex, 25);
        Map<Integer, String> settings = Map.of(20, "restrictions.prevent-pickup-blocked-items", 21, "restrictions.strict-blocked-items",
                22, "restrictions.remove-blocked-items-from-inventory", 23, "world-access.allow-nether", 24, "world-access.allow-end",
                25, "gui.sounds", 31, "end-event.phased-shrink.enabled");
        // Every toggle must save false, keep the settings menu open and redraw that slot's lore as
        // Disabled.
        settings.forEach((slot, path) -> {
            assertTrue(lore(alex, slot).contains("Status: Enabled"), path);
            server.click(alex, slot);
            assertEquals(false, saved(path), path);
            assertEquals("settings", menu(alex));
            assertTrue(lore(alex, slot).contains("Status: Disabled"), path);
        });
    }

    @Test
    void reloadButtonReloadsAndReopens() throws Exception {
        Player alex = openMenu();
        java.io.File file = new java.io.File(plugin.getDataFolder(), "config.yml");
        // Only the file on disk changes here; nothing reloads until the button is clicked.
        java.nio.file.Files.writeString(file.toPath(), java.nio.file.Files.readString(file.toPath()).replace("title: \"SMP Essentials\"", "title: \"Season 2\""));
        // In the main menu, slot 49 is Reload, not Back; it reloads and reopens the menu, so the
        // new title is read from the edited file.
        server.click(alex, 49);
        assertEquals("[SMP] Configuration reloaded.", lastMessage(alex));
        assertEquals("Season 2", Server.plain(alex.getOpenInventory().getTopInventory().title()));
    }
}
