// Stand-in for Minecraft's DamageTypes: not the game, only what syrevel-relics calls.
// The vanilla keys, and the values their data gives them (the DAMAGE_TYPE registry fills
// minecraft: keys from VANILLA).
package net.minecraft.world.damagesource;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Minecraft's DamageTypes is an interface that holds only the keys, and the game loads the types
 * themselves from data; this class also builds and keeps the values.
 */
public final class DamageTypes {
    public static final Map<ResourceKey<DamageType>, DamageType> VANILLA = new LinkedHashMap<>();

    public static final ResourceKey<DamageType> ON_FIRE = register("on_fire", "onFire", 0.0F);
    public static final ResourceKey<DamageType> LIGHTNING_BOLT = register("lightning_bolt", "lightningBolt", 0.1F);
    public static final ResourceKey<DamageType> IN_WALL = register("in_wall", "inWall", 0.0F);
    public static final ResourceKey<DamageType> FALL = register("fall", "fall", 0.0F);
    public static final ResourceKey<DamageType> FLY_INTO_WALL = register("fly_into_wall", "flyIntoWall", 0.0F);
    public static final ResourceKey<DamageType> GENERIC_KILL = register("generic_kill", "genericKill", 0.0F);
    public static final ResourceKey<DamageType> STARVE = register("starve", "starve", 0.0F);
    public static final ResourceKey<DamageType> WITHER = register("wither", "wither", 0.0F);
    public static final ResourceKey<DamageType> MOB_ATTACK = register("mob_attack", "mob", 0.1F);
    public static final ResourceKey<DamageType> MOB_ATTACK_NO_AGGRO = register("mob_attack_no_aggro", "mob", 0.1F);
    public static final ResourceKey<DamageType> PLAYER_ATTACK = register("player_attack", "player", 0.1F);
    public static final ResourceKey<DamageType> ARROW = register("arrow", "arrow", 0.1F);
    public static final ResourceKey<DamageType> TRIDENT = register("trident", "trident", 0.1F);
    public static final ResourceKey<DamageType> EXPLOSION = register("explosion", "explosion", 0.1F);
    public static final ResourceKey<DamageType> PLAYER_EXPLOSION = register("player_explosion", "explosion.player", 0.1F);

    private DamageTypes() {}

    private static ResourceKey<DamageType> register(String name, String msgId, float exhaustion) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
        VANILLA.put(key, new DamageType(msgId, exhaustion));
        return key;
    }
}
