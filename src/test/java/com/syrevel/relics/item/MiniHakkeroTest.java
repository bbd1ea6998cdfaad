package com.syrevel.relics.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.skill.BroomMagic;
import com.syrevel.relics.skill.HakkeroBeam;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class MiniHakkeroTest {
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
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, base, taken, blocked) -> {
            if (entity == zombie) hits.add(source.typeHolder().unwrapKey().orElseThrow());
        });
        int charge = HakkeroBeam.profile(hakkero).chargeTicks();
        try {
            assertEquals(InteractionResult.CONSUME, hakkero.use(level, player, InteractionHand.MAIN_HAND));
            for (int i = 0; i < charge; i++) game.tick();
            assertEquals(List.of(), hits, "nothing is hit while the beam charges");
            assertEquals(1000 - charge * HakkeroBeam.MANA_PER_TICK, BroomMagic.mana(player), "mana drains on every charge tick");

            game.tick();
            assertEquals(List.of(HakkeroBeam.DAMAGE_TYPE), hits, "the first firing tick burns the target");
            assertTrue(zombie.getHealth() < zombie.getMaxHealth());
            game.tick();
            assertEquals(2, hits.size(), "the next tick's equal burn lands too: divine damage ignores the hurt cooldown");
            assertFalse(zombie.hurtServer(level, level.damageSources().lightningBolt(), 0.5F), "a plain hit as strong does not");
            for (int i = 0; i < 20; i++) game.tick();
            assertEquals(22, hits.size(), "the beam burns on every tick");

            // Without half a mana point left the channel stops.
            BroomMagic.setMana(player, HakkeroBeam.MANA_PER_TICK - 1);
            game.tick();
            assertFalse(player.isUsingItem());
            assertEquals(List.of(), game.failures());
        } finally {
            player.stopUsingItem();
            zombie.discard();
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            BroomMagic.setMana(player, 1000);
        }
    }

    @Test
    void lettingGoOfACastBeamCoolsTheHakkeroDownLettingGoWhileChargingDoesNot() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var level = game.overworld();
        BroomMagic.setMana(player, 1000);
        var hakkero = new ItemStack(ModItems.MINI_HAKKERO);
        player.setItemInHand(InteractionHand.MAIN_HAND, hakkero);
        var spell = HakkeroBeam.profile(hakkero);
        try {
            hakkero.use(level, player, InteractionHand.MAIN_HAND);
            for (int i = 0; i < spell.chargeTicks() - 1; i++) game.tick();
            player.releaseUsingItem();
            assertFalse(player.getCooldowns().isOnCooldown(hakkero), "released one tick short of the charge");

            hakkero.use(level, player, InteractionHand.MAIN_HAND);
            for (int i = 0; i < spell.chargeTicks(); i++) game.tick();
            player.releaseUsingItem();
            assertTrue(player.getCooldowns().isOnCooldown(hakkero), "released once charged");
            for (int i = 0; i < spell.cooldownTicks() - 1; i++) game.tick();
            assertTrue(player.getCooldowns().isOnCooldown(hakkero));
            game.tick();
            assertFalse(player.getCooldowns().isOnCooldown(hakkero), "for the spell's cooldown");
            assertEquals(List.of(), game.failures());
        } finally {
            player.stopUsingItem();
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
            for (int i = 0; i < 400 && player.getCooldowns().isOnCooldown(hakkero); i++) game.tick(); // an earlier cast's cooldown
            client.mouseHandler.onMove(0.0, 0.0);
            client.mouseHandler.onMove(100.0, 0.0);
            game.tick();
            float free = client.player.getYRot();
            assertTrue(free > 0.0F, "the mouse turns the player");

            assertEquals(InteractionResult.CONSUME, hakkero.use(game.overworld(), player, InteractionHand.MAIN_HAND));
            game.tick(); // the client sees the beam held
            client.mouseHandler.onMove(200.0, 0.0);
            game.tick();
            assertEquals(free / 4.0F, client.player.getYRot() - free, 1e-3, "a held beam quarters the turn");
            assertEquals(List.of(), game.failures());
        } finally {
            player.stopUsingItem();
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            player.snapTo(player.getX(), player.getY(), player.getZ(), 0.0F, 0.0F);
            BroomMagic.setMana(player, 1000);
            game.tick();
        }
    }
}
