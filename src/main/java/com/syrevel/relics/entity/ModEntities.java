/*
 * Creates and registers twenty-one entity types in the built-in entity type registry as static
 * constants, then gives five of them default attribute sets. Each constant passes a constructor
 * reference, a spawn category, a hitbox size, a tracking range and a sync interval to an
 * EntityType builder. It is then registered under an id from SyrevelRelics.id. Java runs all these
 * registrations when the class is first initialized, so the first call to initialize() both
 * performs them and adds the attributes. That call has to happen during mod setup, before the game
 * freezes its registries.
 */
package com.syrevel.relics.entity;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.skill.WeepingSpikeRules;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/**
 * Every field's id string is written twice, once for the registry entry and once for the key given
 * to build; the two copies are identical in each field and are meant to change together.
 */
public class ModEntities {
    /**
     * The hitbox is 0.35 by 0.35 blocks, and noSave keeps the entity out of chunk save data, so it
     * is gone once its chunk unloads or the world reloads. updateInterval(1) sends its position to
     * clients every tick.
     */
    public static final EntityType<SanaeDaystarEntity> SANAE_DAYSTAR = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            SyrevelRelics.id("sanae_daystar"),
            EntityType.Builder.<SanaeDaystarEntity>of(SanaeDaystarEntity::new, MobCategory.MISC)
                    .sized(0.35f, 0.35f)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .noSave()
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, SyrevelRelics.id("sanae_daystar")))
    );
    /**
     * This is the smallest of the Sanae projectiles at 0.25 blocks square. Its tracking range of 8
     * chunks is shorter than the daystar's 10 chunks, so clients stop seeing it sooner as they
     * move away.
     */
    public static final EntityType<SanaeBulletEntity> SANAE_BULLET = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            SyrevelRelics.id("sanae_bullet"),
            EntityType.Builder.<SanaeBulletEntity>of(SanaeBulletEntity::new, MobCategory.MISC)
                    .sized(0.25f, 0.25f)
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .noSave()
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, SyrevelRelics.id("sanae_bullet")))
    );
    /**
     * Unlike the other Hisou types this one is saved with the chunk, since it has no noSave.
     * fireImmune stops fire and lava from hurting it, and its 0.75 by 2.3 hitbox is far larger
     * than the other Hisou hitboxes.
     */
    public static final EntityType<HisouSwordRitualEntity> HISOU_RITUAL_SWORD = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            SyrevelRelics.id("hisou_ritual_sword"),
            EntityType.Builder.<HisouSwordRitualEntity>of(HisouSwordRitualEntity::new, MobCategory.MISC)
                    .sized(0.75f, 2.3f)
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .fireImmune()
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, SyrevelRelics.id("hisou_ritual_sword")))
    );
    /**
     * updateInterval(20) syncs the position only once every 20 ticks, which is about once per
     * second at the normal tick rate. That is much less often than the per-tick projectiles above
     * it.
     */
    public static final EntityType<HisouScarletWaveEntity> HISOU_SCARLET_WAVE = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            SyrevelRelics.id("hisou_scarlet_wave"),
            EntityType.Builder.<HisouScarletWaveEntity>of(HisouScarletWaveEntity::new, MobCategory.MISC)
                    .sized(0.1f, 0.1f)
                    .clientTrackingRange(8)
                    .updateInterval(20)
                    .noSave()
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, SyrevelRelics.id("hisou_scarlet_wave")))
    );
    /**
     * This one is not saved with the chunk and syncs every tick, with a 0.3 block square hitbox.
     */
    public static final EntityType<HisouSwordQiEntity> HISOU_SWORD_QI = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            SyrevelRelics.id("hisou_sword_qi"),
            EntityType.Builder.<HisouSwordQiEntity>of(HisouSwordQiEntity::new, MobCategory.MISC)
                    .sized(0.3f, 0.3f)
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .noSave()
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, SyrevelRelics.id("hisou_sword_qi")))
    );
    /**
     * The 0.1 block hitbox is tiny, and position sync runs every 4 ticks, which is five times per
     * second at 20 ticks per second.
     */
    public static final EntityType<HakkeroFamiliarEntity> HAKKERO_FAMILIARS = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            SyrevelRelics.id("hakkero_familiars"),
            EntityType.Builder.<HakkeroFamiliarEntity>of(HakkeroFamiliarEntity::new, MobCategory.MISC)
                    .sized(0.1f,0.1f)
                    .clientTrackingRange(8)
                    .updateInterval(4)
                    .noSave()
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, SyrevelRelics.id("hakkero_familiars")))
    );
    /**
     * This type has the same tiny hitbox as the familiars but syncs every 10 ticks, about twice
     * per second.
     */
    public static final EntityType<HakkeroStarWaveEntity> HAKKERO_STAR_WAVE = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            SyrevelRelics.id("hakkero_star_wave"),
            EntityType.Builder.<HakkeroStarWaveEntity>of(HakkeroStarWaveEntity::new, MobCategory.MISC)
                    .sized(0.1f,0.1f)
                    .clientTrackingRange(8)
                    .updateInterval(10)
                    .noSave()
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, SyrevelRelics.id("hakkero_star_wave")))
    );
    /**
     * The type has no noSave, so a placed broom persists with its chunk. It syncs every tick at a
     * range of 12 chunks.
     */
    public static final EntityType<RideableBroomEntity> RIDEABLE_BROOM = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            SyrevelRelics.id("rideable_broom"),
            EntityType.Builder.<RideableBroomEntity>of(RideableBroomEntity::new, MobCategory.MISC)
                    .sized(0.6f, 1.1f)
                    .clientTrackingRange(12)
                    .updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, SyrevelRelics.id("rideable_broom")))
    );

    /**
     * A lambda builds the entity here rather than a constructor reference, and it does the same
     * thing. The range of 64 chunks, about 1024 blocks, lets clients keep tracking it very far
     * away.
     */
    public static final EntityType<GungnirEntity> GUNGNIR = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            SyrevelRelics.id("gungnir"),
            EntityType.Builder.<GungnirEntity>of((type, world) -> new GungnirEntity(type, world), MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, SyrevelRelics.id("gungnir")))
    );

    /**
     * The settings match GUNGNIR exactly, with a 0.5 block hitbox, a 64 chunk range and per-tick
     * sync.
     */
    public static final EntityType<GungnirShadowEntity> GUNGNIR_SHADOW = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            SyrevelRelics.id("gungnir_shadow"),
            EntityType.Builder.<GungnirShadowEntity>of((type, world) -> new GungnirShadowEntity(type, world), MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, SyrevelRelics.id("gungnir_shadow")))
    );

    /**
     * Its width and height come from WeepingSpikeRules. Changing CONTACT_WIDTH or CONTACT_HEIGHT
     * there therefore changes this registered hitbox as well.
     */
    public static final EntityType<CryingObsidianSpikeEntity> CRYING_OBSIDIAN_SPIKE = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            SyrevelRelics.id("crying_obsidian_spike"),
            EntityType.Builder.<CryingObsidianSpikeEntity>of(CryingObsidianSpikeEntity::new, MobCategory.MISC)
                    .sized(WeepingSpikeRules.CONTACT_WIDTH, WeepingSpikeRules.CONTACT_HEIGHT)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, SyrevelRelics.id("crying_obsidian_spike")))
    );

    /**
     * This entity has a 0.2 block hitbox and the same 64 chunk range and per-tick sync as the
     * other long-range projectiles.
     */
    public static final EntityType<SeekingSpikeEntity> SEEKING_SPIKE = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            SyrevelRelics.id("seeking_spike"),
            EntityType.Builder.<SeekingSpikeEntity>of(SeekingSpikeEntity::new, MobCategory.MISC)
                    .sized(0.2f, 0.2f)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, SyrevelRelics.id("seeking_spike")))
    );

    /**
     * The MONSTER category counts this type toward the hostile mob cap. notInPeaceful marks it as
     * not allowed on peaceful difficulty. eyeHeight, passengerAttachments and ridingOffset set
     * where it looks from, where a rider sits on it and how it sits when it rides something else.
     */
    public static final EntityType<ChargingPhantomEntity> CHARGING_PHANTOM = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            SyrevelRelics.id("charging_phantom"),
            EntityType.Builder.<ChargingPhantomEntity>of(ChargingPhantomEntity::new, MobCategory.MONSTER)
                    .sized(0.9f, 0.5f)
                    .eyeHeight(0.175f)
                    .passengerAttachments(0.3375f)
                    .ridingOffset(-0.125f)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .notInPeaceful()
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, SyrevelRelics.id("charging_phantom")))
    );

    /**
     * Dimensions, eye height, attachment points and flags are copied exactly from
     * CHARGING_PHANTOM, so the two behave the same for hitbox and riding purposes.
     */
    public static final EntityType<StrayPhantomEntity> STRAY_PHANTOM = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            SyrevelRelics.id("stray_phantom"),
            EntityType.Builder.<StrayPhantomEntity>of(StrayPhantomEntity::new, MobCategory.MONSTER)
                    .sized(0.9f, 0.5f)
                    .eyeHeight(0.175f)
                    .passengerAttachments(0.3375f)
                    .ridingOffset(-0.125f)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .notInPeaceful()
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, SyrevelRelics.id("stray_phantom")))
    );

    /**
     * This is a third copy of the same phantom dimensions and flags.
     */
    public static final EntityType<B2PhantomEntity> B2_PHANTOM = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            SyrevelRelics.id("b2_phantom"),
            EntityType.Builder.<B2PhantomEntity>of(B2PhantomEntity::new, MobCategory.MONSTER)
                    .sized(0.9f, 0.5f)
                    .eyeHeight(0.175f)
                    .passengerAttachments(0.3375f)
                    .ridingOffset(-0.125f)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .notInPeaceful()
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, SyrevelRelics.id("b2_phantom")))
    );

    /**
     * This phantom has the same 0.9 by 0.5 body but sets no passenger attachment, riding offset or
     * notInPeaceful flag. It also has a wider 16 chunk tracking range than the other phantoms.
     */
    public static final EntityType<CelestialPhantomEntity> CELESTIAL_PHANTOM = Registry.register(
        BuiltInRegistries.ENTITY_TYPE,
        SyrevelRelics.id("celestial_phantom"),
        EntityType.Builder.<CelestialPhantomEntity>of(CelestialPhantomEntity::new, MobCategory.MONSTER)
            .sized(0.9f, 0.5f)
            .eyeHeight(0.175f)
            .clientTrackingRange(16)
            .updateInterval(1)
            .build(ResourceKey.create(Registries.ENTITY_TYPE, SyrevelRelics.id("celestial_phantom")))
    );

    /**
     * The hitbox of 3.4 by 2.2 blocks is much larger than the 0.9 by 0.5 celestial phantom body.
     * It is in the MISC category and gets no default attributes in initialize.
     */
    public static final EntityType<CelestialPhantomPartEntity> CELESTIAL_PHANTOM_PART = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            SyrevelRelics.id("celestial_phantom_part"),
            EntityType.Builder.<CelestialPhantomPartEntity>of(CelestialPhantomPartEntity::new, MobCategory.MISC)
                    .sized(3.4f, 2.2f)
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, SyrevelRelics.id("celestial_phantom_part")))
    );

    /**
     * The crystal is a 2 block cube with no noSave, so it is stored with its chunk.
     */
    public static final EntityType<CloudCrystalEntity> CLOUD_CRYSTAL = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            SyrevelRelics.id("cloud_crystal"),
            EntityType.Builder.<CloudCrystalEntity>of(CloudCrystalEntity::new, MobCategory.MISC)
                    .sized(2.0f, 2.0f)
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, SyrevelRelics.id("cloud_crystal")))
    );

    /**
     * The target shares the crystal's 2 block size but is not saved. It is the only MISC type that
     * gets a default attribute set in initialize.
     */
    public static final EntityType<CloudCrystalTargetEntity> CLOUD_CRYSTAL_TARGET = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            SyrevelRelics.id("cloud_crystal_target"),
            EntityType.Builder.<CloudCrystalTargetEntity>of(CloudCrystalTargetEntity::new, MobCategory.MISC)
                    .sized(2.0f, 2.0f)
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .noSave()
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, SyrevelRelics.id("cloud_crystal_target")))
    );

    /**
     * This type has a 0.6 block hitbox and the longest range among the celestial types, 24 chunks,
     * with per-tick sync.
     */
    public static final EntityType<CelestialBarrageEntity> CELESTIAL_BARRAGE = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            SyrevelRelics.id("celestial_barrage"),
            EntityType.Builder.<CelestialBarrageEntity>of(CelestialBarrageEntity::new, MobCategory.MISC)
                    .sized(0.6f, 0.6f)
                    .clientTrackingRange(24)
                    .updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, SyrevelRelics.id("celestial_barrage")))
    );

    /**
     * The orb has a 1.2 block cubic hitbox and is saved with its chunk because it has no noSave.
     */
    public static final EntityType<CelestialStormOrbEntity> CELESTIAL_STORM_ORB = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            SyrevelRelics.id("celestial_storm_orb"),
            EntityType.Builder.<CelestialStormOrbEntity>of(CelestialStormOrbEntity::new, MobCategory.MISC)
                    .sized(1.2f, 1.2f)
                    .clientTrackingRange(16)
                    .updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, SyrevelRelics.id("celestial_storm_orb")))
    );

    /**
     * Calling this static method first initializes the class, which runs every Registry.register
     * above. Only after that does it attach default attributes. The game requires an attribute set
     * before it can create an entity that has attributes, so a type that needs one but is missing
     * from this list cannot be spawned.
     */
    public static void initialize() {
        // This type's supplier is named attributes(), while the four phantom registrations below
        // call createAttributes().
        FabricDefaultAttributeRegistry.register(CLOUD_CRYSTAL_TARGET, CloudCrystalTargetEntity.attributes());
        FabricDefaultAttributeRegistry.register(CELESTIAL_PHANTOM, CelestialPhantomEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(B2_PHANTOM, B2PhantomEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(STRAY_PHANTOM, StrayPhantomEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(CHARGING_PHANTOM, ChargingPhantomEntity.createAttributes());
    }
}
