package com.syrevel.relics.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.syrevel.relics.worldgen.CelestialRealm;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The celestial boss's dive into a shield the player raises with the use key is interrupted and stuns the boss. */
class CelestialDiveShieldTest {
    @Test
    void aRaisedShieldInterruptsTheBossesDive() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var realm = game.server().getLevel(CelestialRealm.WORLD);
        // The realm is void: a floor to stand on, and a pit two blocks deep so the barrage's hits don't throw the player off.
        List<BlockPos> blocks = new ArrayList<>();
        BlockPos.betweenClosed(new BlockPos(5995, 99, 3995), new BlockPos(6005, 99, 4005)).forEach(pos -> blocks.add(pos.immutable()));
        BlockPos.betweenClosed(new BlockPos(5999, 100, 3999), new BlockPos(6001, 101, 4001)).forEach(pos -> {
            if (pos.getX() != 6000 || pos.getZ() != 4000) blocks.add(pos.immutable());
        });
        blocks.forEach(pos -> realm.setBlock(pos, Blocks.STONE.defaultBlockState(), 3));
        player.teleport(new TeleportTransition(realm, new Vec3(6000.5, 100, 4000.5), Vec3.ZERO, 0.0F, 0.0F, TeleportTransition.DO_NOTHING));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SHIELD));
        CelestialPhantomEntity boss = new CelestialPhantomEntity(ModEntities.CELESTIAL_PHANTOM, realm);
        boss.getRandom().setSeed(7); // the boss picks its attacks at random: with this seed, a dive after its first barrage
        try {
            KeyMapping.click(InputConstants.Type.MOUSE, 1);
            KeyMapping.set(InputConstants.Type.MOUSE, 1, true);
            for (int i = 0; i < 10; i++) game.tick(); // raised past its delay
            boss.snapTo(6000.5, 110, 4016.5, 180.0F, 0.0F); // ahead of the player, above
            realm.addFreshEntity(boss);
            boolean dived = false;
            for (int i = 0; i < 1500 && !boss.isStunned(); i++) {
                // The player keeps the shield toward the boss.
                player.setYRot((float) Math.toDegrees(Math.atan2(player.getX() - boss.getX(), boss.getZ() - player.getZ())));
                game.tick();
                dived |= boss.getCombatStage() == 4;
            }
            assertTrue(dived, "the boss dived at the player");
            assertTrue(boss.isStunned(), "the dive hit the raised shield and the boss is stunned");
            assertEquals(List.of(), game.failures());
        } finally {
            KeyMapping.set(InputConstants.Type.MOUSE, 1, false);
            game.tick();
            boss.discard();
            realm.getEntitiesOfClass(CelestialBarrageEntity.class, new AABB(player.blockPosition()).inflate(300)).forEach(CelestialBarrageEntity::discard);
            game.tick(); // the player stops seeing the boss here, not in the next test
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            player.setHealth(player.getMaxHealth());
            blocks.forEach(pos -> realm.removeBlock(pos, false));
            var overworld = game.overworld();
            player.teleport(new TeleportTransition(overworld, Vec3.atBottomCenterOf(overworld.getRespawnData().pos()), Vec3.ZERO, 0.0F, 0.0F, TeleportTransition.DO_NOTHING));
        }
    }
}
