/*
 * Tests the sky eye item. Using it throws an EyeOfEnder that carries the
 * "divinity_sky_eye_searching" tag while the altar search runs, then flies toward the altar that
 * SkyAltarLocator caches for the player's position. Each test boots a game through StandInLauncher
 * and drives it one tick at a time, with Keys.click(1) as the use. The second test blocks the
 * background executor so the search outlasts the flight. It then checks that a thrown eye breaks
 * without dropping a sky eye item, and afterwards it restores the hand and the player's position.
 */
package com.syrevel.relics.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.Keys;
import com.syrevel.relics.block.SkyAltarBlocks;
import com.syrevel.relics.item.ModItems;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.util.Util;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.EyeOfEnder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class SkyEyeTest {
    @Test
    void aSkyEyeFindsAnAltarAndFliesTowardIt() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var level = game.overworld();
        var spawn = level.getRespawnData().pos();
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F); // nothing under the crosshair
        var eyeStack = new ItemStack(ModItems.SKY_EYE, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, eyeStack);

        Keys.click(1); // the use key
        var box = new AABB(player.blockPosition()).inflate(4);
        // getFirst throws if no eye spawned within 4 blocks of the player's block, so a use that
        // threw nothing fails here.
        var eye = level.getEntitiesOfClass(EyeOfEnder.class, box).getFirst();
        // Stops as soon as the searching tag is gone, or after 400 ticks; the asserts below tell a
        // finished search from a timeout.
        for (int i = 0; i < 400 && eye.entityTags().contains("divinity_sky_eye_searching"); i++) game.tick();

        assertTrue(eye.isAlive(), "the search found a target, so the eye flies");
        // The altar is read from the locator's cache after the search ends; null means nothing was
        // cached for this position.
        var target = SkyAltarLocator.cachedTarget(level, player.blockPosition());
        assertNotNull(target);
        assertTrue(level.getBlockState(target).is(SkyAltarBlocks.ALTAR));
        // Distance to the block's center before and after 10 ticks; a smaller value shows movement
        // toward the altar, not the exact path.
        double before = eye.position().distanceTo(target.getCenter());
        for (int i = 0; i < 10; i++) game.tick();
        assertTrue(eye.position().distanceTo(target.getCenter()) < before, "the eye moves toward the altar");
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void aSearchingEyeOutlivesItsFlightTimeAndASkyEyeNeverFallsBackAsAnItem() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var level = game.overworld();
        var spawn = level.getRespawnData().pos();
        var eyeStack = new ItemStack(ModItems.SKY_EYE, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, eyeStack);
        try {
            // Waits while the item is still on cooldown, for at most 100 ticks, because a use
            // during a cooldown throws no eye.
            for (int i = 0; i < 100 && player.getCooldowns().isOnCooldown(eyeStack); i++) game.tick();
            // Far from where the player has been, so the locator has not looked around it yet.
            player.snapTo(spawn.getX() + 30000.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
            // A slow search: the game's workers are busy (as with world generation), so the world
            // ticks on past the eye's 80-tick flight before the locator can answer.
            var busy = new CountDownLatch(1);
            // Queues one task per available processor, and each task blocks on the latch until it
            // is counted down, so the search's work waits behind them.
            for (int i = 0; i < Runtime.getRuntime().availableProcessors(); i++) Util.backgroundExecutor().execute(() -> {
                // Restores the interrupt flag that await cleared when it threw.
                try { busy.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            });
            EyeOfEnder eye;
            try {
                Keys.click(1);
                eye = level.getEntitiesOfClass(EyeOfEnder.class, new AABB(player.blockPosition()).inflate(4)).getFirst();
                // 100 ticks is longer than the 80-tick flight, so an eye that is alive here has
                // outlived its normal flight.
                for (int i = 0; i < 100; i++) game.tick();
                assertTrue(eye.isAlive() && eye.entityTags().contains("divinity_sky_eye_searching"), "a searching eye hovers");
            } finally {
                // Counted down in finally so that the blocked tasks end even when the assert above
                // fails, instead of holding the executor's workers.
                busy.countDown();
            }
            for (int i = 0; i < 400 && eye.entityTags().contains("divinity_sky_eye_searching"); i++) game.tick();
            assertTrue(eye.isAlive(), "found: it flies");
            // An empty list means the eye broke where it stopped instead of leaving a sky eye item
            // there.
            assertEquals(List.of(), flownOut(game, eye), "it breaks where it stops, leaving no sky eye");

            // The second eye goes straight to the altar now known; it breaks too.
            for (int i = 0; i < 100 && player.getCooldowns().isOnCooldown(eyeStack); i++) game.tick();
            Keys.click(1);
            var second = level.getEntitiesOfClass(EyeOfEnder.class, new AABB(player.blockPosition()).inflate(4)).getFirst();
            assertEquals(List.of(), flownOut(game, second));
            assertEquals(List.of(), game.failures());
        } finally {
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        }
    }

    /** Ticks until the flying eye is gone and returns the sky eye items left where it was. */
    private static List<ItemEntity> flownOut(StandInLauncher game, EyeOfEnder eye) {
        // Ticks at most 100 times; assertFalse then fails if the eye is still alive.
        for (int i = 0; i < 100 && eye.isAlive(); i++) game.tick();
        assertFalse(eye.isAlive());
        // Searches the eye's last bounding box grown by 8 blocks on each side, keeping only sky
        // eye stacks.
        return game.overworld().getEntitiesOfClass(ItemEntity.class, eye.getBoundingBox().inflate(8),
                item -> item.getItem().is(ModItems.SKY_EYE));
    }
}
