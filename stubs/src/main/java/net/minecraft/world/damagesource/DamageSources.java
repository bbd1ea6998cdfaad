// Stand-in for Minecraft's DamageSources: not the game, only what syrevel-relics calls.
// Sources of the vanilla damage types, looked up in the level's DAMAGE_TYPE registry.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registryAccess) {
        this.damageTypes = registryAccess.lookupOrThrow(Registries.DAMAGE_TYPE);
    }

    public DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(damageTypes.getOrThrow(key)); }
    public DamageSource source(ResourceKey<DamageType> key, Entity entity) { return new DamageSource(damageTypes.getOrThrow(key), entity); }
    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(damageTypes.getOrThrow(key), direct, causing);
    }

    /**
     * Each call here builds a new DamageSource, while the game builds these common sources once
     * and returns the same instance, so identity checks between two calls fail only in this stub.
     */
    public DamageSource onFire() { return source(DamageTypes.ON_FIRE); }
    public DamageSource lightningBolt() { return source(DamageTypes.LIGHTNING_BOLT); }
    public DamageSource fall() { return source(DamageTypes.FALL); }
    public DamageSource flyIntoWall() { return source(DamageTypes.FLY_INTO_WALL); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }
    public DamageSource starve() { return source(DamageTypes.STARVE); }
    public DamageSource wither() { return source(DamageTypes.WITHER); }
    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }
    public DamageSource explosion(Entity direct, Entity causing) {
        return source(causing != null && direct != null ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }
}
