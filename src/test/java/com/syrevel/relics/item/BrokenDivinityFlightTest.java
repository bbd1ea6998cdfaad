package com.syrevel.relics.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.enchantment.ModEnchantments;
import com.syrevel.relics.network.FlightBoostPayload;

import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.fabricmc.fabric.impl.networking.PayloadChannels;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class BrokenDivinityFlightTest {
    private final StandInLauncher game = StandInLauncher.boot(false);
    private final ServerPlayer player = game.player();

    /** Presses the boost key as the client does, moving along the motion, and returns the motion packets it caused for the player. */
    private List<Vec3> boost(Vec3 motion) {
        player.setDeltaMovement(motion);
        int before = player.connection.sentPackets().size();
        PayloadChannels.SERVERBOUND.send(new FlightBoostPayload(), player);
        game.tick();
        return motionSince(before);
    }

    private List<Vec3> motionSince(int before) {
        return player.connection.sentPackets().subList(before, player.connection.sentPackets().size()).stream()
                .filter(p -> p instanceof ClientboundSetEntityMotionPacket m && m.getId() == player.getId())
                .map(p -> ((ClientboundSetEntityMotionPacket) p).getMovement()).toList();
    }

    @Test
    void theBoostKeyPushesAGlidingPlayerAlongTheLookOnlyWithBrokenDivinityAndTheGlideLandsUnhurt() {
        var level = game.overworld();
        var spawn = level.getRespawnData().pos();
        boolean wasOnGround = player.onGround();
        player.snapTo(spawn.getX() + 0.5, spawn.getY() + 40, spawn.getZ() + 0.5, 0.0F, 0.0F); // looking along +Z
        player.setOnGroundWithMovement(false, false, Vec3.ZERO);
        var motion = new Vec3(0.2, -0.1, 0.4);
        var chestplate = new ItemStack(Items.DIAMOND_CHESTPLATE);
        player.setItemSlot(EquipmentSlot.CHEST, chestplate);
        try {
            player.setFallFlying(true);
            assertEquals(List.of(), boost(motion), "a plain chestplate gives no boost");

            chestplate.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(ModEnchantments.BROKEN_DIVINITY), 1);
            player.setFallFlying(false);
            assertEquals(List.of(), boost(motion), "no boost without gliding");

            player.setFallFlying(true);
            // Half-way from the motion to twice the look, plus a tenth of the look: (0.1, -0.05, 1.3).
            var sent = boost(motion);
            assertEquals(1, sent.size());
            var expected = new Vec3(0.1, -0.05, 1.3);
            assertEquals(0.0, sent.getFirst().distanceTo(expected), 1e-6, "sent " + sent.getFirst());
            // The glide comes down slowly from 40 blocks up, and the landing does not hurt.
            for (int i = 0; i < 400 && !player.onGround(); i++) game.tick();
            assertTrue(player.onGround());
            assertEquals(player.getMaxHealth(), player.getHealth(), "a gentle glide lands unhurt");
            assertEquals(List.of(), game.failures());
        } finally {
            player.setFallFlying(false);
            player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
            player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
            player.setDeltaMovement(Vec3.ZERO);
            player.fallDistance = 0.0;
            player.setHealth(player.getMaxHealth());
            player.setOnGroundWithMovement(wasOnGround, false, Vec3.ZERO);
        }
    }

    @Test
    void boostKeyPressesOnTheGroundAreNotKeptForTheFlight() {
        var level = game.overworld();
        var spawn = level.getRespawnData().pos();
        var chestplate = new ItemStack(Items.DIAMOND_CHESTPLATE);
        chestplate.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(ModEnchantments.BROKEN_DIVINITY), 1);
        boolean wasOnGround = player.onGround();
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        player.setOnGroundWithMovement(true, false, Vec3.ZERO);
        player.setItemSlot(EquipmentSlot.CHEST, chestplate);
        try {
            for (int i = 0; i < 5; i++) { // Space on the ground: a jump, not a boost
                KeyMapping.click(InputConstants.Type.KEYSYM, InputConstants.KEY_SPACE);
                game.tick();
            }
            player.snapTo(spawn.getX() + 0.5, spawn.getY() + 40, spawn.getZ() + 0.5, 0.0F, 0.0F);
            player.setOnGroundWithMovement(false, false, Vec3.ZERO);
            player.setFallFlying(true);
            game.tick(); // the client sees the player gliding
            int before = player.connection.sentPackets().size();
            KeyMapping.click(InputConstants.Type.KEYSYM, InputConstants.KEY_SPACE);
            for (int i = 0; i < 5; i++) game.tick();
            assertEquals(1, motionSince(before).size(), "one press in the air, one boost");
            assertEquals(List.of(), game.failures());
        } finally {
            player.setFallFlying(false);
            player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
            player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
            player.setDeltaMovement(Vec3.ZERO);
            player.fallDistance = 0.0;
            player.setOnGroundWithMovement(wasOnGround, false, Vec3.ZERO);
        }
    }
}
