// Stand-in for Minecraft's EntityTypeTags: not the game, only what syrevel-relics calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

/**
 * Only two tags here; Minecraft's class defines many more.
 */
public final class EntityTypeTags {
    public static final TagKey<EntityType<?>> UNDEAD = create("undead");
    public static final TagKey<EntityType<?>> ARTHROPOD = create("arthropod");

    private EntityTypeTags() {}

    private static TagKey<EntityType<?>> create(String name) {
        return TagKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name));
    }
}
