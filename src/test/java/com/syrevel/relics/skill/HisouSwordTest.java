package com.syrevel.relics.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.Keys;
import com.syrevel.relics.entity.HisouSwordQiEntity;
import com.syrevel.relics.item.HisouSwordOwnership;
import com.syrevel.relics.item.ModItems;

import java.util.List;
import java.util.UUID;

import com.mojang.blaze3d.platform.InputConstants;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The Hisou sword: a standing use launches a Qi wave, a crouching use in EARTH mode opens the earthquake; only its owner may use it. */
class HisouSwordTest {
    private final StandInLauncher game = StandInLauncher.boot(false);
    private final ServerPlayer player = game.player();

    private List<HisouSwordQiEntity> waves() {
        return game.overworld().getEntitiesOfClass(HisouSwordQiEntity.class, new AABB(player.blockPosition()).inflate(60));
    }

    @Test
    void aUseLaunchesQiACrouchingEarthUseShakesTheGroundAndAStrangersSwordRefuses() {
        var level = game.overworld();
        var spawn = level.getRespawnData().pos();
        player.stopUsingItem();
        player.snapTo(spawn.getX() + 1600.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
        player.setOnGroundWithMovement(true, false, Vec3.ZERO); // as the client reports it
        player.getFoodData().setFoodLevel(20); // fed: Temperament regenerates 2 a tick
        HisouTemperament.gain(player, 2000);

        var foreign = new ItemStack(ModItems.HISOU_SWORD);
        HisouSwordOwnership.assign(foreign, new HisouSwordOwnership.Owner(UUID.randomUUID(), "Tenshi"));
        player.setItemInHand(InteractionHand.MAIN_HAND, foreign);
        Keys.click(1); // the use key, with nothing under the crosshair
        assertEquals(List.of(), waves());

        var sword = new ItemStack(ModItems.HISOU_SWORD);
        player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        int temperament = HisouTemperament.amount(player);
        Keys.click(1);
        assertEquals(1, waves().size());
        assertEquals(temperament - 60 + 2, HisouTemperament.amount(player), "the Qi costs 60, and a tick gives 2 back");
        assertTrue(player.getCooldowns().isOnCooldown(sword));
        waves().forEach(HisouSwordQiEntity::discard);

        // Crouching with the sword in EARTH mode: after the 4-tick hold the fissure opens and hurts nearby mobs.
        CustomData.update(DataComponents.CUSTOM_DATA, sword, tag -> tag.putInt("hisou_spell_mode", HisouModes.EARTH));
        var zombie = EntityType.ZOMBIE.create(level, EntitySpawnReason.MOB_SUMMONED);
        zombie.snapTo(player.getX(), player.getY(), player.getZ() + 2.5, 0, 0);
        level.addFreshEntity(zombie);
        for (int i = 0; i < 6; i++) game.tick(); // past the Qi cooldown
        Keys.sneak(true);
        KeyMapping.click(InputConstants.Type.MOUSE, 1);
        KeyMapping.set(InputConstants.Type.MOUSE, 1, true); // the use key held
        for (int i = 0; i < 30 && zombie.getCombatTracker().entries().isEmpty(); i++) game.tick();
        assertTrue(HisouEarthquake.planted(player));
        assertTrue(zombie.getCombatTracker().entries().stream().anyMatch(e -> e.source().is(HisouEarthquake.DAMAGE)));

        KeyMapping.set(InputConstants.Type.MOUSE, 1, false);
        game.tick(); // the client lets go of the use; the server ends it in the next tick
        Keys.sneak(false);
        zombie.discard();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(List.of(), game.failures());
    }
}
