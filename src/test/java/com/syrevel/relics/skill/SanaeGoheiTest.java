package com.syrevel.relics.skill;

import com.syrevel.relics.Keys;
import com.syrevel.relics.Overlay;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.entity.SanaeBulletEntity;
import com.syrevel.relics.item.ModItems;

import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.client.KeyMapping;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** A standing tap of the Sanae gohei fires a star, a crouching use casts kuji-kiri (paid in faith), or on open ground prays for faith. */
class SanaeGoheiTest {
    private final StandInLauncher game = StandInLauncher.boot(false);
    private final ServerPlayer player = game.player();

    private List<SanaeBulletEntity> stars() {
        return game.overworld().getEntitiesOfClass(SanaeBulletEntity.class, new AABB(player.blockPosition()).inflate(40),
                b -> b.kind() == SanaeBulletEntity.Kind.STAR);
    }

    /** A quick click of the use key: the server starts the use, and lets go of it in the next tick. */
    private void tap() {
        Keys.click(1);
        game.tick();
    }

    @Test
    void aTapFiresAStarACrouchCastsKujiKiriAndEachSpendsFaith() {
        var level = game.overworld();
        var spawn = level.getRespawnData().pos();
        player.stopUsingItem();
        player.snapTo(spawn.getX() + 1400.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
        player.giveExperiencePoints(-(int) GoheiSpirit.availableWholeExperience(player));
        var gohei = new ItemStack(ModItems.SANAE_GOHEI);
        player.setItemInHand(InteractionHand.MAIN_HAND, gohei);
        SanaeFaith.gain(player, -SanaeFaith.MAX_TENTHS);
        SanaeFaith.gain(player, 100);
        for (int i = 0; i < 3; i++) game.tick();

        tap();
        assertEquals(1, stars().size());
        assertEquals(80, SanaeFaith.tenths(player), "a star costs 2.0 faith");
        assertTrue(player.getCooldowns().isOnCooldown(gohei));

        // Crouching with a creature nearby (so no ground prayer): kuji-kiri for 4.0 faith.
        var zombie = EntityType.ZOMBIE.create(level, EntitySpawnReason.MOB_SUMMONED);
        zombie.snapTo(player.getX(), player.getY(), player.getZ() + 3, 0, 0);
        level.addFreshEntity(zombie);
        for (int i = 0; i < 3; i++) game.tick();
        Keys.sneak(true);
        int before = player.connection.sentPackets().size();
        tap();
        assertEquals(List.of("Kuji-kiri"), Overlay.since(player, before));
        assertEquals(40, SanaeFaith.tenths(player));
        Keys.sneak(false);

        // No faith and no experience left to pay with: nothing fires.
        SanaeFaith.gain(player, -SanaeFaith.MAX_TENTHS);
        stars().forEach(SanaeBulletEntity::discard);
        for (int i = 0; i < 3; i++) game.tick();
        before = player.connection.sentPackets().size();
        tap();
        assertEquals(List.of("Not enough faith"), Overlay.since(player, before));
        assertEquals(List.of(), stars());

        zombie.discard();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(List.of(), game.failures());
    }

    @Test
    void aCrouchingUseOnTheGroundPraysForFaithInTheAirItCastsKujiKiri() {
        var level = game.overworld();
        var spawn = level.getRespawnData().pos();
        player.stopUsingItem();
        player.snapTo(spawn.getX() + 1600.5, spawn.getY(), spawn.getZ() + 0.5, 0, 60); // looking down at the ground ahead
        var gohei = new ItemStack(ModItems.SANAE_GOHEI);
        player.setItemInHand(InteractionHand.MAIN_HAND, gohei);
        Keys.sneak(true);
        SanaeFaith.gain(player, -SanaeFaith.MAX_TENTHS);
        SanaeFaith.gain(player, 100);
        for (int i = 0; i < 3; i++) game.tick();

        // Standing on the ground with no creature near, the held use prays: 1.0 faith after 40 ticks of prayer.
        int before = player.connection.sentPackets().size();
        KeyMapping.click(InputConstants.Type.MOUSE, 1);
        KeyMapping.set(InputConstants.Type.MOUSE, 1, true); // the use key held, on the ground under the crosshair
        for (int i = 0; i < 50 && SanaeFaith.tenths(player) == 100; i++) game.tick();
        KeyMapping.set(InputConstants.Type.MOUSE, 1, false);
        game.tick(); // the client lets go of the use; the server ends it in the next tick
        game.tick();
        assertEquals(110, SanaeFaith.tenths(player));
        assertEquals(List.of(), Overlay.since(player, before), "a prayer is free: no kuji-kiri");

        // The same use off the ground casts kuji-kiri for 4.0 faith.
        player.snapTo(player.getX(), spawn.getY() + 2, player.getZ(), 0, 60);
        player.setOnGroundWithMovement(false, false, Vec3.ZERO);
        before = player.connection.sentPackets().size();
        tap();
        assertEquals(List.of("Kuji-kiri"), Overlay.since(player, before));
        assertEquals(70, SanaeFaith.tenths(player));

        Keys.sneak(false);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        for (int i = 0; i < 6; i++) game.tick(); // back on the ground
        assertEquals(List.of(), game.failures());
    }
}
