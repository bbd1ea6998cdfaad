package com.syrevel.relics.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.syrevel.relics.worldgen.CelestialRealm;

import java.util.List;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The celestial boss's dive into a shield the player raises with the use key is interrupted and stuns the boss. */
class CelestialDiveShieldTest {
    @Test
    void aRaisedShieldInterruptsTheBossesDive() throws ReflectiveOperationException {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var realm = game.server().getLevel(CelestialRealm.WORLD);
        realm.setBlock(new BlockPos(6000, 99, 4000), Blocks.STONE.defaultBlockState(), 3); // the realm is void: a floor to stand on
        player.teleport(new TeleportTransition(realm, new Vec3(6000.5, 100, 4000.5), Vec3.ZERO, 0.0F, 0.0F, TeleportTransition.DO_NOTHING));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SHIELD));
        CelestialPhantomEntity boss = new CelestialPhantomEntity(ModEntities.CELESTIAL_PHANTOM, realm);
        try {
            KeyMapping.click(InputConstants.Type.MOUSE, 1);
            KeyMapping.set(InputConstants.Type.MOUSE, 1, true);
            for (int i = 0; i < 10; i++) game.tick(); // raised past its delay
            boss.snapTo(6000.5, 110, 4016.5, 180.0F, 0.0F); // ahead of the player, above
            realm.addFreshEntity(boss);
            boss.setTarget(player);
            // The boss picks its dive at random between barrages; here it starts one at the player.
            var combat = CelestialPhantomEntity.class.getDeclaredField("combat");
            combat.setAccessible(true);
            ((CelestialCombatController) combat.get(boss)).beginDive(boss, player);
            int i = 0;
            for (; i < 60 && !boss.isStunned(); i++) game.tick();
            assertTrue(boss.isStunned(), "the dive hit the raised shield and the boss is stunned");
            assertEquals(player.getMaxHealth(), player.getHealth(), "the shield took the hit");
            assertEquals(List.of(), game.failures());
        } finally {
            KeyMapping.set(InputConstants.Type.MOUSE, 1, false);
            game.tick();
            boss.discard();
            game.tick(); // the player stops seeing the boss here, not in the next test
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            player.setHealth(player.getMaxHealth());
            realm.removeBlock(new BlockPos(6000, 99, 4000), false);
            var overworld = game.overworld();
            player.teleport(new TeleportTransition(overworld, Vec3.atBottomCenterOf(overworld.getRespawnData().pos()), Vec3.ZERO, 0.0F, 0.0F, TeleportTransition.DO_NOTHING));
        }
    }
}
