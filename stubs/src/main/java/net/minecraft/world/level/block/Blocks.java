// Stand-in for Minecraft's Blocks: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.block;

import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = register("air", Block::new, BlockBehaviour.Properties.of().replaceable().noCollision().noLootTable().air());
    // The stand-in overworld's ground.
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block DIRT = register("dirt", BlockBehaviour.Properties.of().strength(0.5F));
    /**
     * A plain Block here, so unlike Minecraft's grass block it gets no random ticks and never
     * spreads, and it has no grass sound.
     */
    public static final Block GRASS_BLOCK = register("grass_block", BlockBehaviour.Properties.of().strength(0.6F));
    public static final Block DIORITE = register("diorite", BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block POLISHED_DIORITE = register("polished_diorite", BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block GOLD_BLOCK = register("gold_block", BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(3.0F, 6.0F).sound(SoundType.METAL));
    public static final Block OBSIDIAN = register("obsidian", BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(50.0F, 1200.0F));
    public static final Block SNOW_BLOCK = register("snow_block", BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(0.2F).sound(SoundType.SNOW));
    public static final Block CHISELED_QUARTZ_BLOCK = register("chiseled_quartz_block", BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(0.8F));
    public static final Block QUARTZ_PILLAR = register("quartz_pillar", BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(0.8F));
    public static final Block SEA_LANTERN = register("sea_lantern", BlockBehaviour.Properties.of().strength(0.3F).sound(SoundType.GLASS).lightLevel(state -> 15));
    /**
     * Minecraft gives packed ice a slipperiness of 0.98 and blue ice 0.989; this stub sets no
     * friction for either.
     */
    public static final Block PACKED_ICE = register("packed_ice", BlockBehaviour.Properties.of().strength(0.5F).sound(SoundType.GLASS));
    public static final Block BLUE_ICE = register("blue_ice", BlockBehaviour.Properties.of().strength(2.8F).sound(SoundType.GLASS));
    public static final Block CALCITE = register("calcite", BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(0.75F).sound(SoundType.CALCITE));
    public static final Block QUARTZ_SLAB = register("quartz_slab", SlabBlock::new, BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(2.0F, 6.0F));
    public static final Block SMOOTH_QUARTZ = register("smooth_quartz", BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(2.0F, 6.0F));
    public static final Block POLISHED_DIORITE_SLAB = register("polished_diorite_slab", SlabBlock::new, BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    // Around an enchanting table it raises the table's offers.
    public static final Block BOOKSHELF = register("bookshelf", BlockBehaviour.Properties.of().strength(1.5F));
    /**
     * Minecraft's enchanting table gives off light level 7; this stub sets no light level.
     */
    public static final Block ENCHANTING_TABLE = register("enchanting_table", EnchantingTableBlock::new, BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(5.0F, 1200.0F));
    public static final Block SMITHING_TABLE = register("smithing_table", SmithingTableBlock::new, BlockBehaviour.Properties.of().strength(2.5F));
    /**
     * Minecraft gives the anvil its own anvil sound; this stub uses the metal one.
     */
    public static final Block ANVIL = register("anvil", AnvilBlock::new, BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(5.0F, 1200.0F).sound(SoundType.METAL));
    // Still water: no flow, no collision.
    public static final Block WATER = register("water", properties -> new LiquidBlock(Fluids.WATER, properties),
            BlockBehaviour.Properties.of().replaceable().noCollision().noLootTable());
    public static final Block DIORITE_WALL = register("diorite_wall", WallBlock::new, BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(1.5F, 6.0F));

    private Blocks() {}

    private static Block register(String name, BlockBehaviour.Properties properties) {
        return register(name, Block::new, properties);
    }

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }
}
