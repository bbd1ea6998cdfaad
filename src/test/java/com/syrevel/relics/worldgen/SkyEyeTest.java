package com.syrevel.relics.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.block.SkyAltarBlocks;
import com.syrevel.relics.item.ModItems;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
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
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        var eyeStack = new ItemStack(ModItems.SKY_EYE, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, eyeStack);

        assertEquals(InteractionResult.SUCCESS_SERVER, eyeStack.use(level, player, InteractionHand.MAIN_HAND));
        var box = new AABB(player.blockPosition()).inflate(4);
        var eye = level.getEntitiesOfClass(EyeOfEnder.class, box).getFirst();
        for (int i = 0; i < 400 && eye.entityTags().contains("divinity_sky_eye_searching"); i++) game.tick();

        assertTrue(eye.isAlive(), "the search found a target, so the eye flies");
        var target = SkyAltarLocator.cachedTarget(level, player.blockPosition());
        assertNotNull(target);
        assertTrue(level.getBlockState(target).is(SkyAltarBlocks.ALTAR));
        double before = eye.position().distanceTo(target.getCenter());
        for (int i = 0; i < 10; i++) game.tick();
        assertTrue(eye.position().distanceTo(target.getCenter()) < before, "the eye moves toward the altar");
    }
}
