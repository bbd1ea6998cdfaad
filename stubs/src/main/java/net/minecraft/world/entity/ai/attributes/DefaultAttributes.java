// Stand-in for Minecraft's DefaultAttributes: not the game, only what syrevel-relics calls.
// The default attribute set of each living entity type; Fabric's registry adds the mod's.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public final class DefaultAttributes {
    /**
     * Only seven vanilla types have defaults here, so getSupplier throws for any other type not
     * added through put.
     */
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        SUPPLIERS.put(EntityType.PLAYER, Player.createAttributes().build());
        // The game also gives zombies and husks a reinforcement-chance attribute, which is absent
        // here.
        AttributeSupplier zombie = Mob.createMobAttributes().add(Attributes.FOLLOW_RANGE, 35.0).add(Attributes.MOVEMENT_SPEED, 0.23)
                .add(Attributes.ATTACK_DAMAGE, 3.0).add(Attributes.ARMOR, 2.0).build();
        SUPPLIERS.put(EntityType.ZOMBIE, zombie);
        SUPPLIERS.put(EntityType.HUSK, zombie);
        AttributeSupplier skeleton = Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.25).add(Attributes.ATTACK_DAMAGE).build();
        SUPPLIERS.put(EntityType.SKELETON, skeleton);
        SUPPLIERS.put(EntityType.STRAY, skeleton);
        SUPPLIERS.put(EntityType.VILLAGER, Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.5).build());
        SUPPLIERS.put(EntityType.CREEPER, Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.25).add(Attributes.ATTACK_DAMAGE).build());
    }

    private DefaultAttributes() {}

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier == null) throw new IllegalStateException("No default attributes for entity " + type);
        return supplier;
    }

    public static boolean hasSupplier(EntityType<?> type) { return SUPPLIERS.containsKey(type); }

    /** Fabric's FabricDefaultAttributeRegistry puts the mod's types here. */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }
}
