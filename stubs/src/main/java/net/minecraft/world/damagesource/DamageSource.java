// Stand-in for Minecraft's DamageSource: not the game, only what syrevel-relics calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causingEntity;
    private final Entity directEntity;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null);
    }

    public Entity getEntity() { return causingEntity; }
    public Entity getDirectEntity() { return directEntity; }
    public Holder<DamageType> typeHolder() { return type; }
    public DamageType type() { return type.value(); }
    public float getFoodExhaustion() { return type.value().exhaustion(); }
    public boolean is(ResourceKey<DamageType> key) { return type.is(key); }
    public boolean is(TagKey<DamageType> tag) { return type.is(tag); }
    public boolean isCreativePlayer() { return causingEntity instanceof Player player && player.getAbilities().instabuild; }

    public boolean scalesWithDifficulty() {
        return switch (type.value().scaling()) {
            case NEVER -> false;
            case WHEN_CAUSED_BY_LIVING_NON_PLAYER -> causingEntity instanceof LivingEntity && !(causingEntity instanceof Player);
            case ALWAYS -> true;
        };
    }

    public ItemStack getWeaponItem() { return directEntity == null ? null : directEntity.getWeaponItem(); }

    public Vec3 getSourcePosition() {
        return directEntity != null ? directEntity.position() : null;
    }

    /** death.attack.<id> names the killed; with a killing entity, death.attack.<id>.player names the killer too. */
    public Component getLocalizedDeathMessage(LivingEntity killed) {
        // Unlike the game, this stub never uses the killed mob's kill credit when no entity is
        // set, and uses the .player key when one is; the game then uses the plain key, or .item
        // when the killer's main-hand item has a custom name.
        String key = "death.attack." + type.value().msgId();
        if (causingEntity == null && directEntity == null) return Component.translatable(key, killed.getDisplayName());
        Component killer = causingEntity == null ? directEntity.getDisplayName() : causingEntity.getDisplayName();
        return Component.translatable(key + ".player", killed.getDisplayName(), killer);
    }

    @Override
    public String toString() { return "DamageSource (" + type.value().msgId() + ")"; }
}
