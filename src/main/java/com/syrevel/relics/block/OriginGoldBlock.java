/*
 * Registers a plain block and its item under one shared id, storing both in static fields that
 * other code reads after register() has run.
 */
package com.syrevel.relics.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;

public class OriginGoldBlock {

    /**
     * This id names both the block and the item registered below.
     */
    public static final Identifier BLOCK_ID = Identifier.fromNamespaceAndPath(
            "syrevel-relics", "origin_gold_block"
    );

    public static final ResourceKey<Block> BLOCK_KEY =
            ResourceKey.create(Registries.BLOCK, BLOCK_ID);

    /**
     * These stay null until register() runs; read them only afterwards.
     */
    public static Block BLOCK;
    public static Item BLOCK_ITEM;

    /**
     * Adds no behaviour of its own; all of it comes from the properties passed in.
     */
    public static class OriginGold extends Block {
        public OriginGold(BlockBehaviour.Properties settings) {
            super(settings);
        }
    }

    public static void register() {

        // Hardness 36 and blast resistance Float.MAX_VALUE make it slow to mine and immune to
        // explosions; it drops only with the right tool and gives light level 15 in every state.
        BLOCK = Registry.register(
                BuiltInRegistries.BLOCK,
                BLOCK_KEY,
                new OriginGold(
                        BlockBehaviour.Properties.of()
                                .setId(BLOCK_KEY)
                                .strength(36.0F, Float.MAX_VALUE)
                                .requiresCorrectToolForDrops()
                                .sound(BlockSetType.STONE.soundType())
                                .lightLevel(state -> 15)
                )
        );

        // Must come after BLOCK is assigned, since the BlockItem wraps that instance; it stacks to
        // 64.
        BLOCK_ITEM = Registry.register(
                BuiltInRegistries.ITEM,
                BLOCK_ID,
                new BlockItem(
                        BLOCK,
                        new Item.Properties()
                                .setId(ResourceKey.create(Registries.ITEM, BLOCK_ID))
                                .stacksTo(64)
                )
        );
    }
}
