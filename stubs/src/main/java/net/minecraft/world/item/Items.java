// Stand-in for Minecraft's Items: not the game, only what syrevel-relics calls.
// The vanilla items the mod names, registered under minecraft: in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.KineticWeapon;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.equipment.ArmorMaterials;
import net.minecraft.world.item.equipment.ArmorType;

public final class Items {
    /**
     * In this stub the block items here (air, iron block, gold block, crafting table, heavy core)
     * are plain Item objects, unlike Minecraft, where they are block items tied to their blocks.
     */
    public static final Item AIR = register("air", p -> p);
    public static final Item IRON_BLOCK = register("iron_block", p -> p);
    public static final Item GOLD_BLOCK = register("gold_block", p -> p);
    public static final Item CRAFTING_TABLE = register("crafting_table", p -> p);
    public static final Item HEAVY_CORE = register("heavy_core", p -> p.rarity(Rarity.EPIC));
    public static final Item EMERALD = register("emerald", p -> p);
    public static final Item ROTTEN_FLESH = register("rotten_flesh", p -> p);
    public static final Item BONE = register("bone", p -> p);
    public static final Item RAW_IRON = register("raw_iron", p -> p);
    public static final Item IRON_INGOT = register("iron_ingot", p -> p);
    public static final Item GOLD_INGOT = register("gold_ingot", p -> p);
    public static final Item NETHER_STAR = register("nether_star", p -> p.rarity(Rarity.UNCOMMON)
            .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", p -> p.stacksTo(1).rarity(Rarity.UNCOMMON)
            .component(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY)
            .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true));
    /**
     * Arrow, bow and shield are plain Item objects in this stub, unlike Minecraft's ArrowItem,
     * BowItem and ShieldItem, which carry their own use behaviour.
     */
    public static final Item ARROW = register("arrow", p -> p);
    public static final Item BOW = register("bow", p -> p.durability(384).enchantable(1));
    /**
     * This shield's blocking component holds only the raise delay, whereas Minecraft's also gives
     * damage reductions, item damage and sounds.
     */
    public static final Item SHIELD = register("shield", p -> p.durability(336)
            .component(DataComponents.BLOCKS_ATTACKS, new BlocksAttacks(0.25F)));
    public static final Item DIAMOND_SPEAR = register("diamond_spear", p -> p.durability(ToolMaterial.DIAMOND.durability())
            .enchantable(ToolMaterial.DIAMOND.enchantmentValue())
            .component(DataComponents.WEAPON, new Weapon(1))
            .component(DataComponents.KINETIC_WEAPON, new KineticWeapon(12, 225, 1.05F))
            .attributes(ItemAttributeModifiers.builder()
                    .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, 4.0,
                            AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                    .add(Attributes.ATTACK_SPEED, new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, -2.95,
                            AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                    .build()));
    public static final Item IRON_HELMET = register("iron_helmet", p -> p.humanoidArmor(ArmorMaterials.IRON, ArmorType.HELMET));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", p -> p.humanoidArmor(ArmorMaterials.IRON, ArmorType.CHESTPLATE));
    public static final Item IRON_LEGGINGS = register("iron_leggings", p -> p.humanoidArmor(ArmorMaterials.IRON, ArmorType.LEGGINGS));
    public static final Item IRON_BOOTS = register("iron_boots", p -> p.humanoidArmor(ArmorMaterials.IRON, ArmorType.BOOTS));
    public static final Item DIAMOND_HELMET = register("diamond_helmet", p -> p.humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.HELMET));
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", p -> p.humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.CHESTPLATE));
    public static final Item DIAMOND_LEGGINGS = register("diamond_leggings", p -> p.humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.LEGGINGS));
    public static final Item DIAMOND_BOOTS = register("diamond_boots", p -> p.humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.BOOTS));

    private Items() {}

    private static Item register(String name, Function<Item.Properties, Item.Properties> properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(properties.apply(new Item.Properties().setId(key))));
    }
}
