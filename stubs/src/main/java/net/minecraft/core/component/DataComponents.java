// Stand-in for Minecraft's DataComponents: not the game, only what syrevel-relics calls.
// Each type registers under minecraft: in BuiltInRegistries.DATA_COMPONENT_TYPE; a type with a codec is saved.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import java.util.function.UnaryOperator;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DamageResistant;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.KineticWeapon;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.enchantment.Enchantable;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.enchantment.Repairable;
import net.minecraft.world.item.equipment.Equippable;

/**
 * Each type registered here with b -> b has no codec and so is transient, though its game
 * counterpart is saved; DataComponentPatch.CODEC then leaves it out when encoding and rejects it
 * as unknown when decoding.
 */
public final class DataComponents {
    private static final Codec<Identifier> ID_CODEC = Codec.STRING.xmap(Identifier::parse, Identifier::toString);
    /**
     * Writes the unit as the boolean true and reads any boolean back, where the game's unit codec
     * writes and reads an empty map.
     */
    private static final Codec<Unit> UNIT_CODEC = Codec.BOOL.xmap(flag -> Unit.INSTANCE, unit -> true);

    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", b -> b.persistent(CustomData.CODEC));
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size", b -> b.persistent(Codec.intRange(1, 99)));
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage", b -> b.persistent(Codec.intRange(1, Integer.MAX_VALUE)));
    public static final DataComponentType<Integer> DAMAGE = register("damage", b -> b.persistent(Codec.intRange(0, Integer.MAX_VALUE)));
    public static final DataComponentType<Unit> UNBREAKABLE = register("unbreakable", b -> b.persistent(UNIT_CODEC));
    /**
     * Item name, attribute modifiers, food, consumable, tool, weapon, kinetic weapon, blocks
     * attacks, enchantable, equippable, damage resistant, repairable and entity data all take this
     * codec-less path.
     */
    public static final DataComponentType<Component> ITEM_NAME = register("item_name", b -> b);
    public static final DataComponentType<Identifier> ITEM_MODEL = register("item_model", b -> b.persistent(ID_CODEC));
    public static final DataComponentType<Identifier> TOOLTIP_STYLE = register("tooltip_style", b -> b.persistent(ID_CODEC));
    public static final DataComponentType<Rarity> RARITY = register("rarity", b -> b.persistent(Rarity.CODEC));
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments", b -> b.persistent(ItemEnchantments.CODEC));
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = register("attribute_modifiers", b -> b);
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override", b -> b.persistent(Codec.BOOL));
    public static final DataComponentType<FoodProperties> FOOD = register("food", b -> b);
    public static final DataComponentType<Consumable> CONSUMABLE = register("consumable", b -> b);
    public static final DataComponentType<Tool> TOOL = register("tool", b -> b);
    public static final DataComponentType<Weapon> WEAPON = register("weapon", b -> b);
    public static final DataComponentType<KineticWeapon> KINETIC_WEAPON = register("kinetic_weapon", b -> b);
    public static final DataComponentType<BlocksAttacks> BLOCKS_ATTACKS = register("blocks_attacks", b -> b);
    public static final DataComponentType<Enchantable> ENCHANTABLE = register("enchantable", b -> b);
    public static final DataComponentType<Equippable> EQUIPPABLE = register("equippable", b -> b);
    public static final DataComponentType<Unit> GLIDER = register("glider", b -> b.persistent(UNIT_CODEC));
    public static final DataComponentType<DamageResistant> DAMAGE_RESISTANT = register("damage_resistant", b -> b);
    public static final DataComponentType<Repairable> REPAIRABLE = register("repairable", b -> b);
    public static final DataComponentType<Integer> REPAIR_COST = register("repair_cost", b -> b.persistent(Codec.intRange(0, Integer.MAX_VALUE)));
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = register("stored_enchantments", b -> b.persistent(ItemEnchantments.CODEC));
    public static final DataComponentType<TypedEntityData<EntityType<?>>> ENTITY_DATA = register("entity_data", b -> b);

    private DataComponents() {}

    private static <T> DataComponentType<T> register(String name, UnaryOperator<DataComponentType.Builder<T>> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(name),
                builder.apply(DataComponentType.builder()).build());
    }
}
