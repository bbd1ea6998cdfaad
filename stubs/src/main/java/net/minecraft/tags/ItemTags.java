// Stand-in for Minecraft's ItemTags: not the game, only what syrevel-relics calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/**
 * Only eleven of the item tags are declared here; Minecraft's ItemTags defines many more, built
 * the same way.
 */
public final class ItemTags {
    public static final TagKey<Item> SWORDS = create("swords");
    public static final TagKey<Item> PICKAXES = create("pickaxes");
    public static final TagKey<Item> AXES = create("axes");
    public static final TagKey<Item> HEAD_ARMOR = create("head_armor");
    public static final TagKey<Item> CHEST_ARMOR = create("chest_armor");
    public static final TagKey<Item> LEG_ARMOR = create("leg_armor");
    public static final TagKey<Item> FOOT_ARMOR = create("foot_armor");
    public static final TagKey<Item> MELEE_WEAPON_ENCHANTABLE = create("melee_weapon_enchantable");
    public static final TagKey<Item> MINING_ENCHANTABLE = create("mining_enchantable");
    public static final TagKey<Item> DURABILITY_ENCHANTABLE = create("durability_enchantable");
    public static final TagKey<Item> GOLD_TOOL_MATERIALS = create("gold_tool_materials");

    private ItemTags() {}

    private static TagKey<Item> create(String name) {
        return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
    }
}
