/*
 * Tests item, recipe, limit, cooldown, enchantment, group and world-access rules through the
 * harness. run issues console commands, fire passes an event to the listeners and returns it, and
 * configure changes a setting partway through a test with immediate effect. Results are read back
 * from inventories, saved config keys, the last chat message and cancellation flags. The static
 * helpers build the nested containers and over-enchanted swords that the rules must reach into.
 */
package pl.zalrora.smpessentials;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Container;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.enchantments.EnchantmentOffer;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Trident;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.enchantment.PrepareItemEnchantEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityPortalEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareGrindstoneEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.junit.jupiter.api.Test;

class ItemRulesTest extends PluginHarness {

    /**
     * The bundle's contents go in through its meta, so rules that scan bundles have something
     * nested to find.
     */
    static ItemStack bundleOf(ItemStack... items) {
        ItemStack bundle = new ItemStack(Material.BUNDLE);
        BundleMeta meta = (BundleMeta) bundle.getItemMeta();
        meta.setItems(List.of(items));
        bundle.setItemMeta(meta);
        return bundle;
    }

    /**
     * The items go into the container block state, the state goes back into the meta and the meta
     * onto the stack; inside reads them back through the same chain.
     */
    static ItemStack shulkerOf(ItemStack... items) {
        ItemStack shulker = new ItemStack(Material.SHULKER_BOX);
        BlockStateMeta meta = (BlockStateMeta) shulker.getItemMeta();
        Container container = (Container) meta.getBlockState();
        container.getInventory().addItem(items);
        meta.setBlockState(container);
        shulker.setItemMeta(meta);
        return shulker;
    }

    /**
     * Bundles are read from their item list. Anything else is cast as a block-state container, so
     * passing another kind of item throws ClassCastException. Empty slots are dropped, so a
     * cleared shulker box reads as an empty list.
     */
    static List<Material> inside(ItemStack item) {
        if (item.getItemMeta() instanceof BundleMeta meta) return meta.getItems().stream().map(ItemStack::getType).toList();
        ItemStack[] contents = ((Container) ((BlockStateMeta) item.getItemMeta()).getBlockState()).getInventory().getContents();
        return java.util.Arrays.stream(contents).filter(java.util.Objects::nonNull).map(ItemStack::getType).toList();
    }

    static ItemStack sharp(int level) {
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        // The unsafe call skips level and item checks, so any level can be set.
        sword.addUnsafeEnchantment(Enchantment.SHARPNESS, level);
        return sword;
    }

    static PlayerInteractEvent use(Player player, Material material) {
        // A right-click in the air while holding a new stack of the material in the main hand.
        return new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, new ItemStack(material), EquipmentSlot.HAND);
    }

    @Test
    void blockingAnItemRemovesItFromInventoriesBundlesAndShulkerBoxes() {
        Player bob = server.join("Bob", false);
        Player admin = server.join("Admin", true);
        // addItem fills slots in order: loose TNT in slot 0, the bundle in 1 and the shulker box
        // in 2. The assertions below rely on these slots.
        bob.getInventory().addItem(new ItemStack(Material.TNT, 5), bundleOf(new ItemStack(Material.TNT), new ItemStack(Material.APPLE)),
                shulkerOf(new ItemStack(Material.TNT, 3), new ItemStack(Material.DIAMOND)));
        admin.getInventory().addItem(new ItemStack(Material.TNT));
        // Lowercase input is accepted, and the material is stored and reported as TNT.
        run("smp blockitem tnt");
        assertEquals("[SMP] TNT is now blocked.", consoleReply());
        assertEquals(List.of("TNT"), saved("custom-blocked-items.materials"));
        assertNull(bob.getInventory().getItem(0));
        assertEquals(List.of(Material.APPLE), inside(bob.getInventory().getItem(1)));
        assertEquals(List.of(Material.DIAMOND), inside(bob.getInventory().getItem(2)));
        // The operator is exempt from the sweep and keeps its TNT.
        assertEquals(1, count(admin, Material.TNT));

        run("smp unblockitem TNT");
        assertEquals("[SMP] TNT is no longer blocked.", consoleReply());
        // Unblocking leaves an empty list under the key rather than removing it.
        assertEquals(List.of(), saved("custom-blocked-items.materials"));
        assertFalse(fire(use(bob, Material.TNT)).isCancelled());
    }

    @Test
    void blockedRecipeOutputsCannotBeCrafted() {
        Player bob = server.join("Bob", false);
        CraftingInventory grid = (CraftingInventory) bob.getOpenInventory().getTopInventory();
        run("smp blockrecipe diamond_sword");
        assertEquals("[SMP] Crafting DIAMOND_SWORD is now blocked.", consoleReply());
        grid.setResult(new ItemStack(Material.DIAMOND_SWORD));
        // Preparing the craft clears the result slot.
        fire(new PrepareItemCraftEvent(bob.getOpenInventory()));
        assertNull(grid.getResult());
        // The result is put back by hand to test the second guard: taking an output that got past
        // preparation.
        grid.setResult(new ItemStack(Material.DIAMOND_SWORD));
        assertTrue(fire(new CraftItemEvent(bob.getOpenInventory())).isCancelled());
        assertEquals("[SMP] Crafting that item is blocked.", lastMessage(bob));
        // The bass note is the first sound the player heard, played with the refusal.
        assertEquals(Sound.BLOCK_NOTE_BLOCK_BASS, bob.getSoundsPlayed().get(0));

        run("smp unblockrecipe DIAMOND_SWORD");
        assertEquals(List.of(), saved("custom-blocked-recipes.outputs"));
        // With the block lifted, preparation leaves the sword in place and taking it is allowed.
        fire(new PrepareItemCraftEvent(bob.getOpenInventory()));
        assertFalse(fire(new CraftItemEvent(bob.getOpenInventory())).isCancelled());
    }

    @Test
    void limitsCountNestedItemsAndRemoveTheExcess() {
        Player bob = server.join("Bob", false);
        // Ten loose pearls in slot 0, six in the bundle and eight in the shulker box: 24 in all.
        bob.getInventory().addItem(new ItemStack(Material.ENDER_PEARL, 10), bundleOf(new ItemStack(Material.ENDER_PEARL, 6)),
                shulkerOf(new ItemStack(Material.ENDER_PEARL, 8)));
        // The 8 pearls over the limit of 16 all come from the loose stack, which drops from 10 to
        // 2.
        run("smp limit ender_pearl 16");
        assertEquals("[SMP] Players may hold 16 of ENDER_PEARL.", consoleReply());
        assertEquals(16, saved("item-controls.limits.ENDER_PEARL.max-per-player"));
        assertEquals(2, bob.getInventory().getItem(0).getAmount());
        assertEquals("[SMP] You may hold only 16 of ENDER_PEARL; the rest was removed.", lastMessage(bob));

        // Picked-up items are counted a tick later.
        fire(new EntityPickupItemEvent(bob, new Item(new ItemStack(Material.ENDER_PEARL))));
        bob.getInventory().addItem(new ItemStack(Material.ENDER_PEARL, 3));
        server.tick(1);
        // After the tick, the loose pearls are gone and the bundle drops from six pearls to five.
        assertNull(bob.getInventory().getItem(0));
        assertEquals(5, ((BundleMeta) bob.getInventory().getItem(1).getItemMeta()).getItems().get(0).getAmount());

        // A negative limit is stored as 0, which takes the nested ones too.
        run("smp limit ENDER_PEARL -3");
        assertEquals("[SMP] Players may hold 0 of ENDER_PEARL.", consoleReply());
        assertEquals(List.of(), inside(bob.getInventory().getItem(1)));
        assertEquals(List.of(), inside(bob.getInventory().getItem(2)));
        // off removes the whole limit key, unlike unblockitem, which keeps an empty list.
        run("smp limit ENDER_PEARL off");
        assertEquals("[SMP] The limit on ENDER_PEARL was removed.", consoleReply());
        assertNull(saved("item-controls.limits.ENDER_PEARL"));
    }

    @Test
    void cooldownsCoverUseThrowShootAndEat() throws Exception {
        Player bob = server.join("Bob", false);
        for (String material : List.of("TNT", "ENDER_PEARL", "BOW", "TRIDENT", "GOLDEN_APPLE")) run("smp cooldown " + material + " 5");
        assertEquals("[SMP] GOLDEN_APPLE now has a 5 second cooldown.", consoleReply());
        // These are Suppliers so that each pass fires a new event of each kind and returns it for
        // the cancellation check.
        List<java.util.function.Supplier<org.bukkit.event.Event>> actions = List.of(
                () -> fire(use(bob, Material.TNT)),
                () -> fire(new ProjectileLaunchEvent(new EnderPearl(bob))),
                () -> fire(new EntityShootBowEvent(bob, new ItemStack(Material.BOW))),
                () -> fire(new PlayerItemConsumeEvent(bob, new ItemStack(Material.GOLDEN_APPLE))));
        // Drawing a trident is not a use; its release below is, and the bow's cooldown is not its own.
        assertFalse(fire(use(bob, Material.TRIDENT)).isCancelled());
        // The first use passes, and so do the other events of that same action right after it.
        for (var action : actions) assertFalse(action.get().isCancelled());
        // A second pass straight after the first still goes through, because it falls within the
        // same action.
        for (var action : actions) assertFalse(action.get().isCancelled());
        // Starting to eat is not a use; finishing is.
        assertFalse(fire(use(bob, Material.GOLDEN_APPLE)).isCancelled());
        // 400 ms is far short of the 5 second cooldown but past the window in which repeated
        // events count as the same action.
        Thread.sleep(400);
        for (var action : actions) assertTrue(action.get().isCancelled());
        // About 4.6 seconds remain, yet the message reads 5, so the remaining time is not rounded
        // down.
        assertEquals("[SMP] GOLDEN_APPLE is on cooldown for 5 more seconds.", lastMessage(bob));
        // The trident has not been released before, so its first launch passes while the other
        // cooldowns are running.
        assertFalse(fire(new ProjectileLaunchEvent(new Trident(bob))).isCancelled());

        run("smp cooldown TNT off");
        assertNull(saved("item-controls.cooldowns.TNT"));
        assertFalse(fire(use(bob, Material.TNT)).isCancelled());
        // A negative cooldown is stored as 0, and 0 lets the bow fire again at once despite the
        // earlier shots.
        run("smp cooldown BOW -1");
        assertEquals(0, saved("item-controls.cooldowns.BOW.seconds"));
        assertFalse(fire(new EntityShootBowEvent(bob, new ItemStack(Material.BOW))).isCancelled());
    }

    @Test
    void enchantmentCapsLowerOffersRollsResultsAndHeldItems() {
        Player bob = server.join("Bob", false);
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        EnchantmentStorageMeta stored = (EnchantmentStorageMeta) book.getItemMeta();
        stored.addStoredEnchant(Enchantment.SHARPNESS, 4, true);
        book.setItemMeta(stored);
        ItemStack sword = sharp(5);
        sword.addUnsafeEnchantment(Enchantment.UNBREAKING, 3);
        // The sword in slot 0 carries Sharpness 5 and Unbreaking 3, and the book in slot 1 stores
        // Sharpness 4.
        bob.getInventory().addItem(sword, book);
        run("smp blockenchant sharpness 3");
        assertEquals("[SMP] SHARPNESS is now blocked from level 3.", consoleReply());
        assertEquals(3, saved("enchant-controls.blocked.SHARPNESS.min-level"));
        // Blocking from level 3 caps existing levels at 2, one below the minimum, and leaves other
        // enchantments alone. The book's stored enchantments are capped the same way.
        assertEquals(Map.of(Enchantment.SHARPNESS, 2, Enchantment.UNBREAKING, 3), bob.getInventory().getItem(0).getEnchantments());
        assertEquals(Map.of(Enchantment.SHARPNESS, 2), ((EnchantmentStorageMeta) bob.getInventory().getItem(1).getItemMeta()).getStoredEnchants());

        EnchantmentOffer[] offers = {new EnchantmentOffer(Enchantment.SHARPNESS, 4), new EnchantmentOffer(Enchantment.UNBREAKING, 3)};
        // Table offers are lowered in place: Sharpness 4 becomes 2, and Unbreaking 3 stays.
        fire(new PrepareItemEnchantEvent(offers));
        assertEquals(2, offers[0].getEnchantmentLevel());
        assertEquals(3, offers[1].getEnchantmentLevel());
        // A roll that includes a blocked level loses only that enchantment and still goes ahead.
        EnchantItemEvent roll = fire(new EnchantItemEvent(bob, Map.of(Enchantment.SHARPNESS, 3, Enchantment.UNBREAKING, 1)));
        assertEquals(Map.of(Enchantment.UNBREAKING, 1), roll.getEnchantsToAdd());
        assertFalse(roll.isCancelled());
        // A roll made up only of the blocked enchantment is cancelled and reported instead.
        assertTrue(fire(new EnchantItemEvent(bob, Map.of(Enchantment.SHARPNESS, 4))).isCancelled());
        assertEquals("[SMP] That enchantment level is blocked.", lastMessage(bob));

        // Anvil and grindstone results are capped the same way, whatever the input level.
        assertEquals(2, fire(new PrepareAnvilEvent(sharp(5))).getResult().getEnchantments().get(Enchantment.SHARPNESS));
        assertEquals(2, fire(new PrepareGrindstoneEvent(sharp(4))).getResult().getEnchantments().get(Enchantment.SHARPNESS));
        ItemStack ground = sharp(3);
        // The picked-up stack is changed in place, so the original object shows the cap.
        fire(new EntityPickupItemEvent(bob, new Item(ground)));
        assertEquals(2, ground.getEnchantments().get(Enchantment.SHARPNESS));
        bob.getInventory().setItem(5, sharp(5));
        fire(new PlayerItemHeldEvent(bob));
        assertEquals(2, bob.getInventory().getItem(5).getEnchantments().get(Enchantment.SHARPNESS));
        bob.getInventory().setItem(6, sharp(5));
        fire(new PlayerJoinEvent(bob));
        assertEquals(2, bob.getInventory().getItem(6).getEnchantments().get(Enchantment.SHARPNESS));
        bob.getInventory().setItem(7, sharp(5));
        // Capping the clicked item changes it but does not cancel the click.
        InventoryClickEvent click = fire(new InventoryClickEvent(bob.getOpenInventory(), SlotType.CONTAINER, 5 + 7, false));
        assertEquals(2, bob.getInventory().getItem(7).getEnchantments().get(Enchantment.SHARPNESS));
        assertFalse(click.isCancelled());

        // The namespaced key is accepted, and the reply names the enchantment in upper case
        // without its namespace.
        run("smp unblockenchant minecraft:sharpness");
        assertEquals("[SMP] SHARPNESS is no longer blocked.", consoleReply());
        assertNull(saved("enchant-controls.blocked.SHARPNESS"));
        // With the block lifted, the anvil keeps level 5.
        assertEquals(5, fire(new PrepareAnvilEvent(sharp(5))).getResult().getEnchantments().get(Enchantment.SHARPNESS));
    }

    @Test
    void minimumLevelOneRemovesTheEnchantmentAndTheOffer() {
        Player bob = server.join("Bob", false);
        bob.getInventory().addItem(sharp(1));
        // A level of 0 is raised to 1. Capping one below that leaves 0, so the enchantment is
        // removed outright.
        run("smp blockenchant SHARPNESS 0");
        assertEquals("[SMP] SHARPNESS is now blocked from level 1.", consoleReply());
        assertEquals(Map.of(), bob.getInventory().getItem(0).getEnchantments());
        EnchantmentOffer[] offers = {new EnchantmentOffer(Enchantment.SHARPNESS, 1)};
        fire(new PrepareItemEnchantEvent(offers));
        // An offer that cannot keep any level is replaced with null in the offers array.
        assertNull(offers[0]);
    }

    @Test
    void listsNameBlockedItemsAndRecipeOutputs() {
        run("smp list blockeditems");
        // The replies for empty lists carry no [SMP] prefix, unlike the other command replies.
        assertEquals("No blocked items.", consoleReply());
        run("smp list blockedrecipes");
        assertEquals("No blocked recipe outputs.", consoleReply());
        run("smp blockitem TNT");
        run("smp blockrecipe DIAMOND_SWORD");
        run("smp list blockeditems");
        assertEquals("TNT", consoleReply());
        // Blocked items are uncraftable too.
        run("smp list blockedrecipes");
        // Entries are joined with a comma and a space.
        assertEquals("DIAMOND_SWORD, TNT", consoleReply());
    }

    @Test
    void blockedItemsAreRefusedInPlay() {
        run("smp blockitem TNT");
        Player bob = server.join("Bob", false);
        ItemStack tnt = new ItemStack(Material.TNT);
        // A blocked material is refused on use, eating, hand swaps, cursor clicks, pickups,
        // inventory moves and dispensers, while a dispenser firing an unblocked item goes through.
        assertTrue(fire(use(bob, Material.TNT)).isCancelled());
        assertEquals("[SMP] That item is blocked on this server.", lastMessage(bob));
        assertTrue(fire(new PlayerItemConsumeEvent(bob, tnt)).isCancelled());
        assertTrue(fire(new PlayerSwapHandItemsEvent(bob, null, tnt)).isCancelled());
        InventoryClickEvent click = new InventoryClickEvent(bob.getOpenInventory(), SlotType.CONTAINER, 9, false);
        click.setCursor(tnt);
        assertTrue(fire(click).isCancelled());
        assertTrue(fire(new EntityPickupItemEvent(bob, new Item(tnt))).isCancelled());
        assertTrue(fire(new InventoryMoveItemEvent(tnt)).isCancelled());
        assertTrue(fire(new BlockDispenseEvent(tnt)).isCancelled());
        assertFalse(fire(new BlockDispenseEvent(new ItemStack(Material.ARROW))).isCancelled());

        bob.getInventory().setItem(0, new ItemStack(Material.TNT));
        // Joining sweeps the inventory at once.
        fire(new PlayerJoinEvent(bob));
        assertEquals(0, count(bob, Material.TNT));
        bob.getInventory().setItem(0, new ItemStack(Material.TNT));
        fire(new PlayerItemHeldEvent(bob));
        // A change of held slot sweeps only after a tick, so the check waits one tick.
        server.tick(1);
        assertEquals(0, count(bob, Material.TNT));
    }

    @Test
    void pearlShieldAndMaceGroupsFollowTheirOptions() throws Exception {
        Player bob = server.join("Bob", false);
        // Enabling the pearl group alone refuses pearl use with its own message.
        configure("blocked-groups.ender-pearls.enabled", true);
        assertTrue(fire(use(bob, Material.ENDER_PEARL)).isCancelled());
        assertEquals("[SMP] Ender pearls are blocked on this server.", lastMessage(bob));

        // Shields stay refused in hand and swaps while neither shield option blocks possession.
        configure("blocked-groups.shields.enabled", true);
        configure("blocked-groups.shields.block-usage", false);
        configure("blocked-groups.shields.block-offhand", false);
        // With both shield options off, the shield is still held after a tick; only using and
        // swapping it are refused.
        bob.getInventory().setItem(40, new ItemStack(Material.SHIELD));
        server.tick(1);
        assertEquals(1, count(bob, Material.SHIELD));
        assertTrue(fire(use(bob, Material.SHIELD)).isCancelled());
        assertEquals("[SMP] Shields are blocked on this server.", lastMessage(bob));
        assertTrue(fire(new PlayerSwapHandItemsEvent(bob, null, new ItemStack(Material.SHIELD))).isCancelled());
        // A number key moves the shield in that hotbar slot.
        bob.getInventory().setItem(3, new ItemStack(Material.SHIELD));
        assertTrue(fire(new InventoryClickEvent(bob.getOpenInventory(), SlotType.CONTAINER, 9, 3)).isCancelled());

        // With mace usage allowed, crafting a mace stays blocked.
        configure("blocked-groups.mace.enabled", true);
        configure("blocked-groups.mace.block-usage", false);
        assertFalse(plugin.getRestrictionManager().isBlockedItem(Material.MACE));
        run("smp list blockedrecipes");
        // ENDER_PEARL is listed because the pearl group enabled earlier in this test is still on.
        assertEquals("ENDER_PEARL, MACE", consoleReply());
    }

    @Test
    void elytraGlidingAndEquippingAreRefused() {
        Player bob = server.join("Bob", false);
        Player admin = server.join("Admin", true);
        // This test sets no elytra option; the glide and equip refusals below follow the admin's
        // menu click on slot 13.
        server.dispatch(admin, "smp menu");
        server.click(admin, 13);
        assertTrue(fire(new EntityToggleGlideEvent(bob, true)).isCancelled());
        assertEquals("[SMP] Elytra are blocked on this server.", lastMessage(bob));
        // Only starting a glide is refused; stopping a glide is allowed.
        assertFalse(fire(new EntityToggleGlideEvent(bob, false)).isCancelled());
        // The operator is not held back.
        assertFalse(fire(new EntityToggleGlideEvent(admin, true)).isCancelled());
        InventoryClickEvent equip = new InventoryClickEvent(bob.getOpenInventory(), SlotType.ARMOR, 6, false);
        equip.setCursor(new ItemStack(Material.ELYTRA));
        // Putting an elytra into the armor slot from the cursor is refused.
        assertTrue(fire(equip).isCancelled());
    }

    @Test
    void elytraMayBeKeptButNotWornWhenPossessionIsAllowed() throws Exception {
        configure("blocked-groups.elytra.enabled", true);
        configure("blocked-groups.elytra.allow-possession", true);
        Player bob = server.join("Bob", false);
        bob.getInventory().addItem(new ItemStack(Material.ELYTRA));
        // With possession allowed, joining leaves the elytra in the inventory.
        fire(new PlayerJoinEvent(bob));
        assertEquals(1, count(bob, Material.ELYTRA));
        assertFalse(fire(new InventoryClickEvent(bob.getOpenInventory(), SlotType.CONTAINER, 5, false)).isCancelled());
        assertTrue(fire(new InventoryClickEvent(bob.getOpenInventory(), SlotType.CONTAINER, 5, true)).isCancelled());
        // A click on the armor slot is refused even with nothing on the cursor.
        assertTrue(fire(new InventoryClickEvent(bob.getOpenInventory(), SlotType.ARMOR, 5, false)).isCancelled());
        // A number key over the empty chest slot swaps the hotbar elytra in.
        assertTrue(fire(new InventoryClickEvent(bob.getOpenInventory(), SlotType.ARMOR, 6, 0)).isCancelled());
    }

    @Test
    void totemsDoNotResurrectAndMayBeUsedUp() throws Exception {
        configure("blocked-groups.totems.enabled", true);
        configure("blocked-groups.totems.remove-after-blocked-activation", true);
        Player bob = server.join("Bob", false);
        bob.getInventory().setItem(40, new ItemStack(Material.TOTEM_OF_UNDYING, 2));
        // The totem does not save the player, and with the removal option on, one of the two
        // totems is used up.
        assertTrue(fire(new EntityResurrectEvent(bob)).isCancelled());
        assertEquals("[SMP] Totems are blocked on this server.", lastMessage(bob));
        assertEquals(1, count(bob, Material.TOTEM_OF_UNDYING));
    }

    @Test
    void netherAndEndTravelAreRefusedForRidersAndPearls() throws Exception {
        configure("world-access.allow-nether", false);
        configure("world-access.allow-end", false);
        Player bob = server.join("Bob", false);
        Location nether = new Location(server.getWorld("world_nether"), 0, 65, 0);
        Location end = new Location(server.getWorld("world_the_end"), 0, 65, 0);
        // A direct teleport into a closed dimension returns false and tells the player.
        assertFalse(bob.teleport(nether));
        assertEquals("[SMP] The Nether is closed.", lastMessage(bob));
        Entity horse = new Entity(bob.getLocation());
        horse.addPassenger(bob);
        // A player riding a horse is refused through the horse's portal event, and the rider gets
        // the message.
        assertTrue(fire(new EntityPortalEvent(horse, end)).isCancelled());
        assertEquals("[SMP] The End is closed.", lastMessage(bob));
        // An ender pearl thrown by the player is also stopped at the portal.
        assertTrue(fire(new EntityPortalEvent(new EnderPearl(bob), end)).isCancelled());
        // An entity with no player attached passes.
        assertFalse(fire(new EntityPortalEvent(new Entity(null), end)).isCancelled());
        configure("world-access.allow-nether", true);
        // Reopening the Nether takes effect at once.
        assertTrue(bob.teleport(nether));
    }
}
