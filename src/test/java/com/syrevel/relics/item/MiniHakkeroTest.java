/*
 * Drives the mini hakkero through the client's use key and checks the server's results tick by
 * tick. First, the beam charges for its profile's chargeTicks while draining mana, then burns the
 * target in front of the player on every tick. Second, letting go before the charge completes sets
 * no cooldown, while letting go after it sets the profile's cooldown. Third, a held beam makes the
 * mouse turn the player a quarter as far. pressUse and letGoOfUse frame each cast with the
 * one-tick delays between the client's key state and the server's use, and each test's finally
 * block lets go of the key and resets the hand and mana.
 */
package com.syrevel.relics.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.skill.BroomMagic;
import com.syrevel.relics.skill.HakkeroBeam;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class MiniHakkeroTest {
    /** The use key pressed and held: the client sends the use, which the server starts at the start of the next tick. */
    private static void pressUse(StandInLauncher game) {
        // click registers a single press so the use fires, while set keeps the button down so the
        // item stays in use over the following ticks.
        KeyMapping.click(InputConstants.Type.MOUSE, 1);
        KeyMapping.set(InputConstants.Type.MOUSE, 1, true);
        game.tick();
    }

    /** The use key let go: one more tick of use, then the server ends the use at the start of the next. */
    private static void letGoOfUse(StandInLauncher game) {
        KeyMapping.set(InputConstants.Type.MOUSE, 1, false);
        game.tick();
        game.tick();
    }

    @Test
    void theBeamChargesForItsProfileThenBurnsATargetInFront() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var level = game.overworld();
        var spawn = level.getRespawnData().pos();
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F); // facing +Z
        BroomMagic.setMana(player, 1000);
        var hakkero = new ItemStack(ModItems.MINI_HAKKERO);
        player.setItemInHand(InteractionHand.MAIN_HAND, hakkero);
        var zombie = EntityType.ZOMBIE.create(level, EntitySpawnReason.COMMAND);
        zombie.setNoAi(true);
        zombie.snapTo(player.getX(), player.getY(), player.getZ() + 6);
        level.addFreshEntity(zombie);
        List<ResourceKey<DamageType>> hits = new ArrayList<>();
        // Only damage to this zombie with the beam's damage type is recorded, so lightning or any
        // other damage never counts as a burn.
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, base, taken, blocked) -> {
            if (entity == zombie && source.is(HakkeroBeam.DAMAGE_TYPE)) hits.add(source.typeHolder().unwrapKey().orElseThrow()); // the beam's burns only
        });
        // The charge length is read from the stack's own profile, so the test follows whatever
        // that profile sets instead of a fixed count.
        int charge = HakkeroBeam.profile(hakkero).chargeTicks();
        try {
            pressUse(game);
            for (int i = 0; i < charge; i++) game.tick();
            assertEquals(List.of(), hits, "nothing is hit while the beam charges");
            // If, for example, chargeTicks were 10 and MANA_PER_TICK 5, the expected mana would be
            // 1000 - 50 = 950.
            assertEquals(1000 - charge * HakkeroBeam.MANA_PER_TICK, BroomMagic.mana(player), "mana drains on every charge tick");

            game.tick();
            assertEquals(List.of(HakkeroBeam.DAMAGE_TYPE), hits, "the first firing tick burns the target");
            assertTrue(zombie.getHealth() < zombie.getMaxHealth());
            game.tick();
            assertEquals(2, hits.size(), "the next tick's equal burn lands too: divine damage ignores the hurt cooldown");
            // The zombie was burned on the previous tick, so this ordinary source of equal size
            // falls inside its hurt cooldown and hurtServer returns false, unlike the beam's
            // second burn above.
            assertFalse(zombie.hurtServer(level, level.damageSources().lightningBolt(), 0.5F), "a plain hit as strong does not");
            for (int i = 0; i < 20; i++) game.tick();
            // One first burn, one second burn and 20 more ticks give 22 recorded hits, so no
            // firing tick was skipped.
            assertEquals(22, hits.size(), "the beam burns on every tick");

            // Without half a mana point left the channel stops.
            BroomMagic.setMana(player, HakkeroBeam.MANA_PER_TICK - 1);
            game.tick();
            assertFalse(player.isUsingItem());
            assertEquals(List.of(), game.failures());
        } finally {
            // Letting go here, even after a failed assert, keeps the mouse button from staying
            // down into whatever runs next.
            letGoOfUse(game);
            zombie.discard();
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            BroomMagic.setMana(player, 1000);
        }
    }

    @Test
    void lettingGoOfACastBeamCoolsTheHakkeroDownLettingGoWhileChargingDoesNot() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var spawn = game.overworld().getRespawnData().pos();
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F); // nothing under the crosshair
        BroomMagic.setMana(player, 1000);
        var hakkero = new ItemStack(ModItems.MINI_HAKKERO);
        player.setItemInHand(InteractionHand.MAIN_HAND, hakkero);
        var spell = HakkeroBeam.profile(hakkero);
        try {
            pressUse(game);
            // Use ticks here are the loop's chargeTicks - 2 plus the extra use tick in letGoOfUse.
            // With a charge of 20 that is 18 + 1 = 19, one short.
            for (int i = 0; i < spell.chargeTicks() - 2; i++) game.tick();
            letGoOfUse(game);
            assertFalse(player.getCooldowns().isOnCooldown(hakkero), "released one tick short of the charge");

            pressUse(game);
            // This time chargeTicks - 1 plus the extra tick is exactly chargeTicks, so the beam
            // counts as cast.
            for (int i = 0; i < spell.chargeTicks() - 1; i++) game.tick();
            letGoOfUse(game);
            assertTrue(player.getCooldowns().isOnCooldown(hakkero), "released once charged");
            for (int i = 0; i < spell.cooldownTicks() - 2; i++) game.tick(); // the release's tick counts
            assertTrue(player.getCooldowns().isOnCooldown(hakkero));
            // With a cooldown of 40, the item is still cooling after 38 loop ticks and free on the
            // 39th, because the tick that ended the use already counted as one.
            game.tick();
            assertFalse(player.getCooldowns().isOnCooldown(hakkero), "for the spell's cooldown");
            assertEquals(List.of(), game.failures());
        } finally {
            letGoOfUse(game);
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            BroomMagic.setMana(player, 1000);
        }
    }

    @Test
    void whileTheBeamIsHeldTheMouseTurnsThePlayerAQuarterAsFar() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var client = game.client();
        player.snapTo(player.getX(), player.getY(), player.getZ(), 0.0F, 0.0F);
        BroomMagic.setMana(player, 1000);
        var hakkero = new ItemStack(ModItems.MINI_HAKKERO);
        player.setItemInHand(InteractionHand.MAIN_HAND, hakkero);
        try {
            // This waits up to 400 ticks so that a cooldown left on the item from an earlier cast
            // cannot block this cast.
            for (int i = 0; i < 400 && player.getCooldowns().isOnCooldown(hakkero); i++) game.tick(); // an earlier cast's cooldown
            // The first move sets the cursor's reference position, so the next move is read as a
            // sideways delta of 100.
            client.mouseHandler.onMove(0.0, 0.0);
            client.mouseHandler.onMove(100.0, 0.0);
            game.tick();
            float free = client.player.getYRot();
            assertTrue(free > 0.0F, "the mouse turns the player");

            pressUse(game);
            game.tick(); // the client sees the beam held
            // Moving from 100 to 200 is the same delta of 100 as before, so the held turn is
            // expected to be exactly free / 4.
            client.mouseHandler.onMove(200.0, 0.0);
            game.tick();
            assertEquals(free / 4.0F, client.player.getYRot() - free, 1e-3, "a held beam quarters the turn");
            assertEquals(List.of(), game.failures());
        } finally {
            letGoOfUse(game);
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // Facing is set back and one more tick runs so the client also sees the reset yaw.
            player.snapTo(player.getX(), player.getY(), player.getZ(), 0.0F, 0.0F);
            BroomMagic.setMana(player, 1000);
            game.tick();
        }
    }
}
