/*
 * Tests Sanae gohei carriers trading with a villager. The player stands 3600 blocks east of spawn
 * facing an armorer 2 blocks ahead, with the gohei in backpack slot 9, ten emeralds in slot 10 and
 * faith set to 200 tenths. A right click opens trading, where the second offer must cost a tenth
 * less, buying it through the screen must take that price and add 10 tenths of faith. Two more
 * openings check that 190 tenths, or 210 without the gohei, leave the base price. The finally
 * block removes the villager and dropped orbs, clears the inventory and restores the starting
 * faith.
 */
package com.syrevel.relics.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.Keys;
import com.syrevel.relics.item.CraftingStationTest;
import com.syrevel.relics.item.ModItems;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** A Sanae gohei carrier with 20 faith (and only a carrier) gets a villager's emerald prices lowered, and gains faith with each trade. */
class SanaeVillagerTradeTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets a newly booted game.
     */
    private final StandInLauncher game = StandInLauncher.boot(false);

    /** A right click on the villager ahead, then the ticks for the server to open trading and the client its screen. */
    private void rightClick() {
        // The use key with the villager under the crosshair; the tick after it lets the server
        // open the menu and the client its screen.
        Keys.click(1);
        game.tick();
    }

    @Test
    void twentyFaithLowersTheEmeraldPriceAndEachTradeGivesFaith() {
        var player = game.player();
        var level = game.overworld();
        // Kept so the finally block can put faith back to its starting value.
        int faithBefore = SanaeFaith.tenths(player);
        var spawn = level.getRespawnData().pos();
        player.snapTo(spawn.getX() + 3600.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0); // facing +Z
        var villager = EntityType.VILLAGER.create(level, EntitySpawnReason.MOB_SUMMONED);
        villager.setVillagerData(villager.getVillagerData().withProfession(VillagerProfession.ARMORER));
        // Two blocks along +z, which the player faces, and at yaw 180 facing back toward the
        // player.
        villager.snapTo(player.getX(), player.getY(), player.getZ() + 2, 180, 0);
        level.addFreshEntity(villager);
        game.tick();
        // Slot 9 is in the backpack, so the discount depends on carrying the gohei, not on holding
        // it.
        player.getInventory().setItem(9, new ItemStack(ModItems.SANAE_GOHEI));
        player.getInventory().setItem(10, new ItemStack(Items.EMERALD, 10));
        // Draining by the maximum first makes the next gain set faith to exactly 200 tenths, 20.0
        // faith, whatever it was before.
        SanaeFaith.gain(player, -SanaeFaith.MAX_TENTHS);
        SanaeFaith.gain(player, 200);
        try {
            rightClick();
            var menu = assertInstanceOf(MerchantMenu.class, player.containerMenu);
            var offer = villager.getOffers().get(1);
            int base = offer.getBaseCostA().getCount();
            // A base of 1 would drop to 0, so the check needs a base of at least 2 for a price
            // that is still paid.
            assertTrue(offer.getCostA().is(Items.EMERALD) && base > 1);
            // For example, a base of 5 gives 5 / 10 = 0, raised to 1, for a price of 4; a base of
            // 20 loses 2 and costs 18.
            assertEquals(base - Math.max(1, base / 10), offer.getCostA().getCount(), "a tenth off, at least one emerald");
            var screen = assertInstanceOf(MerchantScreen.class, game.client().screen);
            // The second offer's button: the server moves its price from the inventory into the payment.
            CraftingStationTest.click(screen, 276, 166, 40, 18 + 20 + 10, 0, 0);
            game.tick();
            var result = menu.getSlot(2);
            assertTrue(result.getItem().is(offer.getResult().getItem()));
            // Clicking the result slot's centre takes the bought item onto the cursor, which
            // completes the trade.
            CraftingStationTest.click(screen, 276, 166, result.x + 8, result.y + 8, 0, 0);
            game.tick();
            assertTrue(menu.getCarried().is(offer.getResult().getItem()), "the bought item is on the cursor");
            // All ten emeralds were moved into payment slot 0, so what remains there is 10 minus
            // the lowered price.
            assertEquals(10 - (base - Math.max(1, base / 10)), menu.getSlot(0).getItem().getCount(), "the lowered price was paid");
            // 200 tenths before the trade plus 10 for it gives 210.
            assertEquals(210, SanaeFaith.tenths(player), "a trade gives 1.0 faith");
            // Closing the screen lets the next right click open trading again and reprice the
            // offer.
            screen.onClose();
            game.tick();

            // 210 minus 20 leaves 190 tenths, 19.0 faith, just below the 20.0 needed.
            SanaeFaith.gain(player, -20);
            rightClick();
            assertInstanceOf(MerchantMenu.class, player.containerMenu);
            assertEquals(base, offer.getCostA().getCount(), "19.0 faith gets no discount");
            game.client().screen.onClose();
            game.tick();

            // Back to 210 tenths, but emptying slot 9 takes the gohei away, so only the carrier
            // rule can block the discount.
            SanaeFaith.gain(player, 20);
            player.getInventory().setItem(9, ItemStack.EMPTY);
            rightClick();
            assertInstanceOf(MerchantMenu.class, player.containerMenu);
            assertEquals(base, offer.getCostA().getCount(), "21.0 faith without the gohei gets no discount");
        } finally {
            player.closeContainer();
            game.client().setScreen(null);
            villager.discard();
            // Discards the experience orbs from the trade near the villager, so later checks in
            // the area do not see them.
            level.getEntitiesOfClass(ExperienceOrb.class, new AABB(villager.blockPosition()).inflate(4), orb -> true).forEach(ExperienceOrb::discard);
            player.getInventory().clearContent();
            SanaeFaith.gain(player, -SanaeFaith.MAX_TENTHS);
            SanaeFaith.gain(player, faithBefore);
            game.tick();
        }
    }
}
