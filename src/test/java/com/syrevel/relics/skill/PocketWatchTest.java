/*
 * Tests the eternal pocket watch on the server and client through game ticks. The first test moves
 * one watch between backpack slot 20, the main hand and spectator mode, and checks after each tick
 * whether the player carries it and whether it hangs at the waist. The second switches to third
 * person with F5 and counts how often the watch's model is submitted in one frame tick. Each test
 * boots its own game, and the second undoes its camera and inventory changes in a finally block.
 */
package com.syrevel.relics.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.item.PocketWatchItem;

import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;

/** The eternal pocket watch has no use; the server marks a player carrying it, and it hangs at the waist unless held. */
class PocketWatchTest {
    @Test
    void aCarriedWatchHangsAtTheWaistUntilHeldAndIsDroppedWhenGoneOrSpectating() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        // Saved so the game mode can be restored after the spectator step.
        var mode = player.gameMode.getGameModeForPlayer();
        int slot = 20; // a backpack slot, not a hand
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.getInventory().setItem(slot, new ItemStack(ModItems.ETERNAL_POCKET_WATCH));
        // The carrier mark is updated in a tick and reaches the client only then, so each change
        // is followed by a tick before it is asserted.
        game.tick();
        assertTrue(PocketWatchItem.hangsAtWaist(player));
        assertTrue(PocketWatchItem.hangsAtWaist(game.client().player), "the client sees the watch at the waist");

        // removeItemNoUpdate returns the watch and empties slot 20, so the watch is now only in
        // the hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, player.getInventory().removeItemNoUpdate(slot));
        game.tick();
        assertTrue(PocketWatchItem.carries(player));
        assertFalse(PocketWatchItem.hangsAtWaist(player), "a held watch is in the hand, not at the waist");

        // The watch goes back into the backpack before the spectator switch, so losing it there
        // cannot come from it being held.
        player.getInventory().setItem(slot, player.getItemInHand(InteractionHand.MAIN_HAND));
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.setGameMode(GameType.SPECTATOR);
        game.tick();
        assertFalse(PocketWatchItem.carries(player), "a spectator carries nothing");
        // If the saved mode was itself spectator, survival is used instead so the watch counts as
        // carried again.
        player.setGameMode(mode == GameType.SPECTATOR ? GameType.SURVIVAL : mode);
        game.tick();
        assertTrue(PocketWatchItem.hangsAtWaist(player));

        player.getInventory().removeItemNoUpdate(slot);
        game.tick();
        assertFalse(PocketWatchItem.carries(player));
        assertFalse(PocketWatchItem.carries(game.client().player));
        assertEquals(List.of(), game.failures());
    }

    @Test
    void inThirdPersonTheFrameDrawsTheCarriedWatchAtThePlayersWaist() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var client = game.client();
        // The map is read twice, before and after one tick, so only the submissions made in
        // between are counted.
        var submitted = client.getItemModelResolver().modelsSubmitted();
        int slot = 20; // a backpack slot: neither held nor in the hotbar
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.getInventory().setItem(slot, new ItemStack(ModItems.ETERNAL_POCKET_WATCH));
        try {
            KeyMapping.click(InputConstants.Type.KEYSYM, InputConstants.KEY_F5);
            game.tick();
            assertFalse(client.options.getCameraType().isFirstPerson());
            // The baseline is taken after the F5 tick, so the next tick's frame alone must add the
            // watch's model.
            int before = submitted.getOrDefault("PocketWatchModel", 0);
            game.tick();
            assertTrue(submitted.getOrDefault("PocketWatchModel", 0) > before, "the player's layers submit the watch's model");
            assertEquals(List.of(), game.failures());
        } finally {
            // Runs even when an assertion fails, so the camera and the inventory are reset for the
            // rest of the run.
            client.options.setCameraType(CameraType.FIRST_PERSON);
            player.getInventory().removeItemNoUpdate(slot);
            game.tick();
        }
    }
}
