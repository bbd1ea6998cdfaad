package com.syrevel.relics.skill;

import com.syrevel.relics.Keys;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.item.ModItems;

import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** A left click with the Hakurei gohei pays spirit (experience) for a marking hit; without spirit it is a plain hit and use raises no barrier; out of reach nothing. */
class HakureiGoheiTest {
    @Test
    void aPaidSwingHitsWithGoheiMeleeAndMarksTheTargetAnUnpaidOneDoesNotOneOutOfReachDoesNothing() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var level = game.overworld();
        var spawn = level.getRespawnData().pos();
        player.stopUsingItem();
        player.snapTo(spawn.getX() + 1000.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0); // facing +Z
        player.setDeltaMovement(Vec3.ZERO); // no motion or fall left over from an earlier test
        player.fallDistance = 0.0;
        var gohei = new ItemStack(ModItems.HAKUREI_GOHEI);
        player.setItemInHand(InteractionHand.MAIN_HAND, gohei);
        player.giveExperiencePoints(50);
        Zombie marked = zombie(game, 3.5); // its near face 3.2 ahead: past the plain reach of 3, inside the gohei's 3.5
        for (int i = 0; i < 10; i++) game.tick(); // a full attack charge

        long before = GoheiSpirit.availableWholeExperience(player);
        Keys.click(0);
        assertEquals(before - 2, GoheiSpirit.availableWholeExperience(player), "a swing costs 4 half points");
        assertTrue(marked.getCombatTracker().entries().stream().anyMatch(e -> e.source().is(GoheiSpirit.GOHEI_MELEE)));
        // The paid extermination hit lands inside the swing's hurt cooldown: 3 plus 0.5% of 20 health, less 1.8% for 2 armor.
        assertEquals(3.0442F, marked.getCombatTracker().entries().stream().filter(e -> e.source().is(GoheiSpirit.EXTERMINATION))
                .findFirst().orElseThrow().damage(), 0.001F);
        assertTrue(marked.hasEffect(MobEffects.SLOWNESS) && marked.hasEffect(MobEffects.GLOWING));
        assertEquals(1, gohei.getDamageValue());
        marked.discard();

        // Beyond the gohei's 3.5 reach the click hits nothing and costs nothing.
        Zombie plain = zombie(game, 4.5);
        for (int i = 0; i < 10; i++) game.tick();
        before = GoheiSpirit.availableWholeExperience(player);
        Keys.click(0);
        assertEquals(before, GoheiSpirit.availableWholeExperience(player));
        assertEquals(plain.getMaxHealth(), plain.getHealth());

        // Spent out: the passive tick weakens the holder, the next hit leaves no mark, use is refused.
        player.giveExperiencePoints(-(int) GoheiSpirit.availableWholeExperience(player));
        plain.snapTo(player.getX(), player.getY(), player.getZ() + 2, 0, 0);
        for (int i = 0; i < 10; i++) game.tick();
        assertTrue(player.hasEffect(MobEffects.WEAKNESS));
        Keys.click(0);
        assertTrue(plain.getHealth() < plain.getMaxHealth(), "the swing itself still lands");
        assertFalse(plain.hasEffect(MobEffects.GLOWING));
        assertEquals(2, gohei.getDamageValue());
        Keys.click(1);
        assertFalse(player.isUsingItem(), "no barrier without spirit");

        plain.discard();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(List.of(), game.failures());
    }

    /** Sneaking, the use key bursts: the mobs around are hurt and marked; a second burst within its recharge does nothing. */
    @Test
    void aSneakingUseBurstsAndASecondWhileRechargingDoesNothing() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var spawn = game.overworld().getRespawnData().pos();
        player.snapTo(spawn.getX() + 1000.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0); // facing +Z, no mob in reach
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HAKUREI_GOHEI));
        player.giveExperiencePoints(50);
        Zombie first = zombie(game, 5);
        game.tick();
        Keys.sneak(true);
        Zombie second = null;
        try {
            long before = GoheiSpirit.availableWholeExperience(player);
            Keys.click(1);
            assertTrue(before - GoheiSpirit.availableWholeExperience(player) >= 10, "a burst costs 20 half points");
            assertTrue(first.getHealth() < first.getMaxHealth());
            assertTrue(first.hasEffect(MobEffects.WEAKNESS) && first.hasEffect(MobEffects.GLOWING));
            second = zombie(game, 5);
            game.tick();
            Keys.click(1);
            assertEquals(second.getMaxHealth(), second.getHealth(), "recharging, no burst");
            assertFalse(second.hasEffect(MobEffects.GLOWING));
            assertEquals(List.of(), game.failures());
        } finally {
            Keys.sneak(false);
            first.discard();
            if (second != null) second.discard();
            player.giveExperiencePoints(-(int) GoheiSpirit.availableWholeExperience(player));
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }

    /** Held use raises the barrier: the zombie beside the holder is struck and pushed off, the villager on the other side is left where it stands. */
    @Test
    void theBarrierPushesAMobAwayButLeavesAVillagerAlone() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var level = game.overworld();
        var spawn = level.getRespawnData().pos();
        player.snapTo(spawn.getX() + 1000.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0); // facing +Z, nothing under the crosshair
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HAKUREI_GOHEI));
        player.giveExperiencePoints(50);
        var villager = EntityType.VILLAGER.create(level, EntitySpawnReason.MOB_SUMMONED);
        villager.snapTo(player.getX() + 2, player.getY(), player.getZ(), 0, 0);
        level.addFreshEntity(villager);
        var stands = villager.position();
        Zombie zombie = zombie(game, 0);
        zombie.snapTo(player.getX() - 2, player.getY(), player.getZ(), 0, 0);
        try {
            KeyMapping.click(InputConstants.Type.MOUSE, 1);
            KeyMapping.set(InputConstants.Type.MOUSE, 1, true);
            for (int i = 0; i < 10; i++) game.tick();
            assertTrue(player.isUsingItem());
            assertTrue(zombie.getHealth() < zombie.getMaxHealth());
            assertTrue(zombie.getX() < player.getX() - 3, "pushed out of the barrier: " + zombie.position());
            assertEquals(stands, villager.position());
            assertEquals(List.of(), game.failures());
        } finally {
            KeyMapping.set(InputConstants.Type.MOUSE, 1, false);
            game.tick();
            villager.discard();
            zombie.discard();
            player.giveExperiencePoints(-(int) GoheiSpirit.availableWholeExperience(player));
            GoheiSpirit.spend(player, 1); // and the half point the barrier's 9 left banked
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }

    private static Zombie zombie(StandInLauncher game, double dz) {
        var zombie = EntityType.ZOMBIE.create(game.overworld(), EntitySpawnReason.MOB_SUMMONED);
        var p = game.player();
        zombie.snapTo(p.getX(), p.getY(), p.getZ() + dz, 0, 0);
        game.overworld().addFreshEntity(zombie);
        return zombie;
    }
}
