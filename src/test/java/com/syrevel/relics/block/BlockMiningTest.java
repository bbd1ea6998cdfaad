package com.syrevel.relics.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.syrevel.relics.item.ModTools;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Holding the attack key on origin gold mines it: the origin golden pickaxe gets the block back, a bare hand nothing; the portal never breaks. */
class BlockMiningTest {
    private final StandInLauncher game = StandInLauncher.boot(false);

    /** Holds the attack key on an origin gold block two blocks ahead, with the item in hand, until it is gone; answers the items it dropped. */
    private List<Item> mineOriginGold(BlockPos pos, ItemStack held) {
        var level = game.overworld();
        level.setBlock(pos, OriginGoldBlock.BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        game.player().setItemInHand(InteractionHand.MAIN_HAND, held);
        KeyMapping.set(InputConstants.Type.MOUSE, 0, true); // the attack key (left button) held
        for (int i = 0; i < 4000 && level.getBlockState(pos).is(OriginGoldBlock.BLOCK); i++) game.tick();
        KeyMapping.set(InputConstants.Type.MOUSE, 0, false);
        assertTrue(level.getBlockState(pos).isAir(), "the block broke");
        List<Item> drops = new ArrayList<>();
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2.0))) {
            drops.add(item.getItem().getItem());
            item.discard();
        }
        return drops;
    }

    @Test
    void originGoldDropsItselfToTheOriginGoldenPickaxeAndNothingByHand() {
        var player = game.player();
        var level = game.overworld();
        var spawn = level.getRespawnData().pos();
        player.snapTo(spawn.getX() + 3000.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        player.setDeltaMovement(0, 0, 0);
        player.fallDistance = 0.0;
        for (int i = 0; i < 5; i++) game.tick();
        BlockPos ahead = player.blockPosition().offset(0, 1, 2);
        try {
            assertEquals(List.of(OriginGoldBlock.BLOCK_ITEM), mineOriginGold(ahead, new ItemStack(ModTools.ORIGIN_GOLDEN_PICKAXE)));
            assertEquals(List.of(), mineOriginGold(ahead, ItemStack.EMPTY));

            level.setBlock(ahead, SkyAltarBlocks.PORTAL.defaultBlockState(), Block.UPDATE_ALL);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModTools.ORIGIN_GOLDEN_PICKAXE));
            KeyMapping.set(InputConstants.Type.MOUSE, 0, true);
            for (int i = 0; i < 200; i++) game.tick(); // longer than the pickaxe takes for origin gold
            KeyMapping.set(InputConstants.Type.MOUSE, 0, false);
            assertTrue(level.getBlockState(ahead).is(SkyAltarBlocks.PORTAL), "the portal never breaks");
        } finally {
            level.removeBlock(ahead, false);
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
        assertEquals(List.of(), game.failures());
    }
}
