package com.syrevel.relics.skill;

import com.syrevel.relics.Keys;
import com.syrevel.relics.Overlay;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.item.ModItems;

import java.util.List;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** A left click with the Hakurei gohei pays spirit (experience) for a marking hit; without spirit it is a plain hit; out of reach nothing. */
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
        Zombie marked = zombie(game, 2);
        for (int i = 0; i < 10; i++) game.tick(); // a full attack charge

        long before = GoheiSpirit.availableWholeExperience(player);
        Keys.click(0);
        assertEquals(before - 2, GoheiSpirit.availableWholeExperience(player), "a swing costs 4 half points");
        assertTrue(marked.getCombatTracker().entries().stream().anyMatch(e -> e.source().is(GoheiSpirit.GOHEI_MELEE)));
        assertTrue(marked.getCombatTracker().entries().stream().anyMatch(e -> e.source().is(GoheiSpirit.EXTERMINATION)),
                "the paid extermination hit lands inside the swing's hurt cooldown");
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
        int sent = player.connection.sentPackets().size();
        assertEquals(InteractionResult.FAIL, gohei.use(level, player, InteractionHand.MAIN_HAND));
        assertEquals(List.of("You have no spirit"), Overlay.since(player, sent));

        plain.discard();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(List.of(), game.failures());
    }

    /** The message the player is sent reads as the language's text, its argument in place, not as its key. */
    @Test
    void aBurstOnCooldownIsToldInWordsWithItsSecondsLeft() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var level = game.overworld();
        var gohei = new ItemStack(ModItems.HAKUREI_GOHEI);
        player.setItemInHand(InteractionHand.MAIN_HAND, gohei);
        player.giveExperiencePoints(50);
        Keys.sneak(true);
        try {
            assertEquals(InteractionResult.SUCCESS, gohei.use(level, player, InteractionHand.MAIN_HAND));
            int sent = player.connection.sentPackets().size();
            assertEquals(InteractionResult.FAIL, gohei.use(level, player, InteractionHand.MAIN_HAND));
            assertEquals(List.of("The burst is recharging: 5 s left"), Overlay.since(player, sent));
        } finally {
            Keys.sneak(false);
            player.giveExperiencePoints(-(int) GoheiSpirit.availableWholeExperience(player));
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
