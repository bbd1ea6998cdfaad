/*
 * Drops the player from the same height twice, first bare and then with Broken Divinity leggings,
 * and compares the health lost each time. The fall helper resets health, position and fall state
 * before every drop, so the two results can be compared directly.
 */
package com.syrevel.relics.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.enchantment.ModEnchantments;

import java.util.List;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Broken Divinity leggings take away the damage the same fall does without them. */
class BrokenDivinityLeggingsTest {
    private final StandInLauncher game = StandInLauncher.boot(false);
    private final ServerPlayer player = game.player();

    /** Drops the player from the height onto the ground and returns the health it lost. */
    private float fall(double height) {
        var spawn = game.overworld().getRespawnData().pos();
        player.setHealth(player.getMaxHealth());
        player.snapTo(spawn.getX() + 2400.5, spawn.getY() + height, spawn.getZ() + 0.5);
        // Marks the player airborne with no motion and no fall distance, so every drop starts the
        // same way.
        player.setOnGroundWithMovement(false, false, Vec3.ZERO);
        player.setDeltaMovement(Vec3.ZERO);
        player.fallDistance = 0.0;
        // Ticks until the player lands, up to 30 ticks, which is enough for a 10.5-block drop to
        // reach the ground.
        for (int i = 0; i < 30 && !player.onGround(); i++) game.tick();
        return player.getMaxHealth() - player.getHealth();
    }

    @Test
    void aFallHurtsUnlessTheLeggingsCarryBrokenDivinity() {
        float bare = fall(10.5);
        // The bare fall must hurt, otherwise the zero below would prove nothing.
        assertTrue(bare > 0.0F, "the same fall without the leggings hurts");

        var leggings = new ItemStack(Items.DIAMOND_LEGGINGS);
        leggings.enchant(game.overworld().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(ModEnchantments.BROKEN_DIVINITY), 1);
        player.setItemSlot(EquipmentSlot.LEGS, leggings);
        try {
            // The enchanted fall must cost exactly 0; the message shows the damage the bare fall
            // did.
            assertEquals(0.0F, fall(10.5), "the leggings take away the " + bare + " the fall did");
            assertEquals(List.of(), game.failures());
        } finally {
            // Removes the leggings and heals the player even when an assertion fails.
            player.setItemSlot(EquipmentSlot.LEGS, ItemStack.EMPTY);
            player.setHealth(player.getMaxHealth());
        }
    }
}
