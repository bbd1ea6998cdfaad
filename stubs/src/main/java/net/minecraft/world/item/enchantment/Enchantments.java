// Stand-in for Minecraft's Enchantments (the vanilla enchantment keys): not the game, only what syrevel-relics calls.
package net.minecraft.world.item.enchantment;

import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Only six keys here; the game declares one per vanilla enchantment.
 */
public final class Enchantments {
    public static final ResourceKey<Enchantment> PROTECTION = key("protection");
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    public static final ResourceKey<Enchantment> DENSITY = key("density");
    public static final ResourceKey<Enchantment> LOOTING = key("looting");
    public static final ResourceKey<Enchantment> POWER = key("power");
    public static final ResourceKey<Enchantment> MENDING = key("mending");

    /** The vanilla entries the mod looks up, for a registry that has no data file for them. */
    public static final Map<ResourceKey<Enchantment>, Enchantment> VANILLA = Map.of(
            PROTECTION, vanilla("protection", "#minecraft:enchantable/armor", 10, 4, 1, 11, 12, 11, 1, "armor"),
            SHARPNESS, vanilla("sharpness", "#minecraft:enchantable/sharp_weapon", 10, 5, 1, 11, 21, 11, 1, "mainhand"),
            DENSITY, vanilla("density", "#minecraft:enchantable/mace", 5, 5, 5, 8, 25, 8, 2, "mainhand"),
            LOOTING, vanilla("looting", "#minecraft:enchantable/sword", 2, 3, 15, 9, 65, 9, 4, "mainhand"),
            POWER, vanilla("power", "#minecraft:enchantable/bow", 10, 5, 1, 10, 16, 10, 1, "mainhand"),
            MENDING, vanilla("mending", "#minecraft:enchantable/durability", 2, 1, 25, 25, 75, 25, 4, "any"));

    private Enchantments() {}

    private static Enchantment vanilla(String name, String supported, int weight, int maxLevel, int minBase, int minPerLevel,
                                       int maxBase, int maxPerLevel, int anvilCost, String slot) {
        // Only a name and definition here; the game's entries also carry effects and some an
        // exclusive set, so none acts in this stub.
        return new Enchantment(Component.translatable("enchantment.minecraft." + name), Enchantment.definition(
                List.of(supported), weight, maxLevel, Enchantment.dynamicCost(minBase, minPerLevel),
                Enchantment.dynamicCost(maxBase, maxPerLevel), anvilCost, List.of(slot)));
    }

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
    }
}
