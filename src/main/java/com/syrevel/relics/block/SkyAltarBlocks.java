/*
 * Registers the altar, portal and bell blocks, two block items and two block entity types as
 * static fields, so they are created in textual order when the class first loads. Each block
 * entity type is built from a block field above it, and each item from its block, so this order
 * must hold. initialize() forces that class loading and then sets up the celestial realm.
 */
package com.syrevel.relics.block;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.worldgen.CelestialRealm;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class SkyAltarBlocks {
    /**
     * Hardness 3.5; noOcclusion stops it from hiding the faces of neighbouring blocks.
     */
    public static final Block ALTAR = Registry.register(BuiltInRegistries.BLOCK, SyrevelRelics.id("sky_altar"),
            new SkyAltarBlock(Block.Properties.of()
                    .setId(ResourceKey.create(Registries.BLOCK, SyrevelRelics.id("sky_altar")))
                    .strength(3.5F)
                    .noOcclusion()));

    /**
     * A negative hardness makes it unbreakable by mining; it also lets entities pass through,
     * gives light 12 and drops nothing.
     */
    public static final Block PORTAL = Registry.register(BuiltInRegistries.BLOCK, SyrevelRelics.id("celestial_portal"),
            new CelestialPortalBlock(Block.Properties.of()
                    .setId(ResourceKey.create(Registries.BLOCK, SyrevelRelics.id("celestial_portal")))
                    .strength(-1.0F, 3_600_000.0F)
                    .noCollision()
                    .noOcclusion()
                    .lightLevel(state -> 12)
                    .noLootTable()));

    public static final Item ALTAR_ITEM = Registry.register(BuiltInRegistries.ITEM, SyrevelRelics.id("sky_altar"),
            new BlockItem(ALTAR, new Item.Properties()
                    .setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("sky_altar")))));

    /**
     * Reads PORTAL, so it must stay below that field or it would be built with null.
     */
    public static final BlockEntityType<CelestialPortalBlockEntity> PORTAL_ENTITY = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, SyrevelRelics.id("celestial_portal"),
            FabricBlockEntityTypeBuilder.create(CelestialPortalBlockEntity::new, PORTAL).build());

    public static final Block CELESTIAL_BELL = Registry.register(BuiltInRegistries.BLOCK,
            SyrevelRelics.id("celestial_bell"),
            new CelestialBellBlock(Block.Properties.of()
                    .setId(ResourceKey.create(Registries.BLOCK, SyrevelRelics.id("celestial_bell")))
                    .strength(3.5F)
                    .noOcclusion()));

    public static final Item CELESTIAL_BELL_ITEM = Registry.register(BuiltInRegistries.ITEM,
            SyrevelRelics.id("celestial_bell"),
            new BlockItem(CELESTIAL_BELL, new Item.Properties()
                    .setId(ResourceKey.create(Registries.ITEM, SyrevelRelics.id("celestial_bell")))));

    /**
     * Reads CELESTIAL_BELL, so it must stay below that field; bell block entities look this type
     * up in their constructor.
     */
    public static final BlockEntityType<CelestialBellBlockEntity> BELL_ENTITY = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, SyrevelRelics.id("celestial_bell"),
            FabricBlockEntityTypeBuilder.create(CelestialBellBlockEntity::new, CELESTIAL_BELL).build());

    /**
     * Touching this method loads the class, which runs every registration above before the realm
     * is initialized.
     */
    public static void initialize() {
        CelestialRealm.initialize();
    }
}
