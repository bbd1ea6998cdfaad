// Stand-in for Minecraft's EntityType: not the game, only what syrevel-relics calls.
// A type knows its factory, category, size and flags; vanilla types the mod spawns register here.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.projectile.EyeOfEnder;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.entity.monster.skeleton.Stray;
import net.minecraft.world.entity.monster.zombie.Husk;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /**
     * Most types below keep the builder's tracking range of 5 and update interval of 3; the game
     * sets its own values for nearly all of them, such as a range of 8 chunks for the monsters
     * listed here.
     */
    public static final EntityType<Player> PLAYER = register("player",
            Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F).vehicleAttachment(Avatar.DEFAULT_VEHICLE_ATTACHMENT).noSave());
    public static final EntityType<ItemEntity> ITEM = register("item",
            Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F).eyeHeight(0.2125F));
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb",
            Builder.<ExperienceOrb>of(ExperienceOrb::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt",
            Builder.<LightningBolt>of(LightningBolt::new, MobCategory.MISC).noSave().sized(0.0F, 0.0F));
    public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY = register("block_display",
            Builder.<Display.BlockDisplay>of(Display.BlockDisplay::new, MobCategory.MISC).sized(0.0F, 0.0F));
    public static final EntityType<EyeOfEnder> EYE_OF_ENDER = register("eye_of_ender",
            Builder.<EyeOfEnder>of(EyeOfEnder::new, MobCategory.MISC).sized(0.25F, 0.25F).clientTrackingRange(4).updateInterval(4));
    public static final EntityType<Arrow> ARROW = register("arrow",
            Builder.<Arrow>of(Arrow::new, MobCategory.MISC).sized(0.5F, 0.5F).eyeHeight(0.13F).clientTrackingRange(4).updateInterval(20));
    public static final EntityType<Creeper> CREEPER = register("creeper",
            Builder.<Creeper>of(Creeper::new, MobCategory.MONSTER).sized(0.6F, 1.7F));
    public static final EntityType<Skeleton> SKELETON = register("skeleton",
            Builder.<Skeleton>of(Skeleton::new, MobCategory.MONSTER).sized(0.6F, 1.99F).eyeHeight(1.74F).ridingOffset(-0.7F));
    public static final EntityType<Stray> STRAY = register("stray",
            Builder.<Stray>of(Stray::new, MobCategory.MONSTER).sized(0.6F, 1.99F).eyeHeight(1.74F).ridingOffset(-0.7F));
    public static final EntityType<Zombie> ZOMBIE = register("zombie",
            Builder.<Zombie>of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F).eyeHeight(1.74F).passengerAttachments(2.0125F).ridingOffset(-0.7F));
    public static final EntityType<Husk> HUSK = register("husk",
            Builder.<Husk>of(Husk::new, MobCategory.MONSTER).sized(0.6F, 1.95F).eyeHeight(1.74F).passengerAttachments(2.075F).ridingOffset(-0.7F));
    public static final EntityType<Villager> VILLAGER = register("villager",
            Builder.<Villager>of(Villager::new, MobCategory.MISC).sized(0.6F, 1.95F).eyeHeight(1.62F).clientTrackingRange(10));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final boolean canSerialize;
    private final int clientTrackingRange;
    private final int updateInterval;
    private final boolean allowedInPeaceful;
    private final ResourceKey<EntityType<?>> key;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune,
            boolean canSerialize, int clientTrackingRange, int updateInterval, boolean allowedInPeaceful, ResourceKey<EntityType<?>> key) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.canSerialize = canSerialize;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
        this.allowedInPeaceful = allowedInPeaceful;
        this.key = key;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }

    public static Identifier getKey(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.getKey(type); }

    /**
     * The spawn reason is ignored and the factory always runs; the game first returns null when
     * the type is not enabled by the level's feature flags.
     */
    public T create(Level level, EntitySpawnReason reason) {
        return factory.create(this, level);
    }

    public Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        return BuiltInRegistries.ENTITY_TYPE.getOrThrow(key);
    }

    public boolean is(net.minecraft.tags.TagKey<EntityType<?>> tag) { return builtInRegistryHolder().is(tag); }

    public MobCategory getCategory() { return category; }
    public EntityDimensions getDimensions() { return dimensions; }
    public float getWidth() { return dimensions.width(); }
    public float getHeight() { return dimensions.height(); }
    public boolean fireImmune() { return fireImmune; }
    public boolean canSerialize() { return canSerialize; }
    public boolean isAllowedInPeaceful() { return allowedInPeaceful; }
    public int clientTrackingRange() { return clientTrackingRange; }
    public int updateInterval() { return updateInterval; }
    /** The type's loot table: entities/<path> in its namespace. */
    public java.util.Optional<ResourceKey<net.minecraft.world.level.storage.loot.LootTable>> getDefaultLootTable() {
        return java.util.Optional.of(ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE, key.identifier().withPrefix("entities/")));
    }
    public String getDescriptionId() { return "entity." + key.identifier().getNamespace() + "." + key.identifier().getPath(); }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    @Override public String toString() { return key.identifier().toString(); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private float eyeHeight = Float.NaN;
        private EntityAttachments.Builder attachments = EntityAttachments.builder();
        private boolean fireImmune;
        private boolean serialize = true;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;
        private boolean allowedInPeaceful = true;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
            this.allowedInPeaceful = category != MobCategory.MONSTER;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>((type, level) -> null, category);
        }

        public Builder<T> sized(float width, float height) {
            dimensions = EntityDimensions.scalable(width, height);
            return this;
        }
        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }
        public Builder<T> passengerAttachments(float... heights) {
            for (float h : heights) attachments.attach(EntityAttachment.PASSENGER, 0.0F, h, 0.0F);
            return this;
        }
        public Builder<T> passengerAttachments(net.minecraft.world.phys.Vec3... points) {
            for (var p : points) attachments.attach(EntityAttachment.PASSENGER, p);
            return this;
        }
        public Builder<T> vehicleAttachment(net.minecraft.world.phys.Vec3 point) {
            attachments.attach(EntityAttachment.VEHICLE, point);
            return this;
        }
        public Builder<T> ridingOffset(float offset) {
            attachments.attach(EntityAttachment.VEHICLE, 0.0F, -offset, 0.0F);
            return this;
        }
        public Builder<T> fireImmune() {
            fireImmune = true;
            return this;
        }
        public Builder<T> noSave() {
            serialize = false;
            return this;
        }
        public Builder<T> notInPeaceful() {
            allowedInPeaceful = false;
            return this;
        }
        public Builder<T> clientTrackingRange(int range) {
            clientTrackingRange = range;
            return this;
        }
        public Builder<T> updateInterval(int interval) {
            updateInterval = interval;
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            EntityDimensions dims = Float.isNaN(eyeHeight) ? dimensions : dimensions.withEyeHeight(eyeHeight);
            return new EntityType<>(factory, category, dims.withAttachments(attachments), fireImmune, serialize,
                    clientTrackingRange, updateInterval, allowedInPeaceful, key);
        }
    }
}
