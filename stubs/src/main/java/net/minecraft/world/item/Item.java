// Stand-in for Minecraft's Item: not the game, only what syrevel-relics calls.
// An item is its default components (built by Properties) plus overridable behaviour.
package net.minecraft.world.item;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureElement;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.component.DamageResistant;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.KineticWeapon;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantable;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.enchantment.Repairable;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements FeatureElement, ItemLike {
    public static final Identifier BASE_ATTACK_DAMAGE_ID = Identifier.withDefaultNamespace("base_attack_damage");
    public static final Identifier BASE_ATTACK_SPEED_ID = Identifier.withDefaultNamespace("base_attack_speed");
    public static final int DEFAULT_MAX_STACK_SIZE = 64;

    private final DataComponentMap components;
    private final ResourceKey<Item> id;
    private final String descriptionId;
    private final FeatureFlagSet requiredFeatures;

    public Item(Properties properties) {
        this.id = properties.id;
        // An item built without an id gets the fixed description id item.unregistered, unlike
        // Minecraft, which throws when the item id is not set.
        this.descriptionId = properties.id == null ? "item.unregistered"
                : "item." + properties.id.identifier().getNamespace() + "." + properties.id.identifier().getPath().replace('/', '.');
        this.requiredFeatures = properties.requiredFeatures;
        DataComponentMap.Builder builder = DataComponentMap.builder().addAll(properties.components.build());
        DataComponentMap built = builder.build();
        // Only these defaults are filled in. Minecraft's common item components also include
        // others, such as the repair cost and lore.
        if (!built.has(DataComponents.MAX_STACK_SIZE)) builder.set(DataComponents.MAX_STACK_SIZE, DEFAULT_MAX_STACK_SIZE);
        if (!built.has(DataComponents.RARITY)) builder.set(DataComponents.RARITY, Rarity.COMMON);
        if (!built.has(DataComponents.ENCHANTMENTS)) builder.set(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        if (!built.has(DataComponents.ATTRIBUTE_MODIFIERS)) builder.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        if (!built.has(DataComponents.ITEM_NAME)) builder.set(DataComponents.ITEM_NAME, Component.translatable(descriptionId));
        if (!built.has(DataComponents.ITEM_MODEL) && id != null) builder.set(DataComponents.ITEM_MODEL, id.identifier());
        this.components = builder.build();
    }

    @Override public Item asItem() { return this; }

    public DataComponentMap components() { return components; }

    /** The registry entry of this item (it must have been registered). */
    public Holder.Reference<Item> builtInRegistryHolder() {
        // Looks the item up in the registry and throws if it is absent, unlike Minecraft, which
        // returns an intrusive holder created along with the item.
        return BuiltInRegistries.ITEM.getResourceKey(this).flatMap(BuiltInRegistries.ITEM::get)
                .orElseThrow(() -> new IllegalStateException("Item not registered: " + this));
    }

    public String getDescriptionId() { return descriptionId; }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    @Override public FeatureFlagSet requiredFeatures() { return requiredFeatures; }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        if (consumable != null) return consumable.startConsuming(player, stack, hand);
        // A shield is raised, a spear held ready, for as long as the use key is held.
        if (stack.has(DataComponents.BLOCKS_ATTACKS) || stack.has(DataComponents.KINETIC_WEAPON)) {
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        // Any equippable stack is swapped into its slot here, whereas Minecraft swaps only one
        // whose equippable component is marked swappable.
        if (equippable != null) return equippable.swapWithEquipmentSlot(stack, player);
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        return consumable != null ? consumable.onConsume(level, entity, stack) : stack;
    }

    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        return false;
    }

    /** A kinetic weapon in use hits what its user reaches while its damage window lasts. */
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
        KineticWeapon kinetic = stack.get(DataComponents.KINETIC_WEAPON);
        if (kinetic != null) kinetic.damageEntities(stack, getUseDuration(stack, entity) - remainingUseDuration, entity);
    }

    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
    }

    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        if (consumable != null) return consumable.consumeTicks();
        return stack.has(DataComponents.BLOCKS_ATTACKS) || stack.has(DataComponents.KINETIC_WEAPON) ? 72000 : 0;
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        if (consumable != null) return consumable.animation();
        if (stack.has(DataComponents.BLOCKS_ATTACKS)) return ItemUseAnimation.BLOCK;
        return stack.has(DataComponents.KINETIC_WEAPON) ? ItemUseAnimation.SPEAR : ItemUseAnimation.NONE;
    }

    public boolean isFoil(ItemStack stack) {
        return stack.isEnchanted();
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag flag) {
    }

    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        return Optional.empty();
    }

    public Component getName(ItemStack stack) {
        return stack.getComponents().getOrDefault(DataComponents.ITEM_NAME, Component.translatable(descriptionId));
    }

    public DamageSource getItemDamageSource(LivingEntity attacker) {
        return null;
    }

    @Override public String toString() {
        Identifier key = BuiltInRegistries.ITEM.getKey(this);
        return key != null ? key.toString() : id != null ? id.identifier().toString() : super.toString();
    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }

    public static class Properties {
        private final DataComponentMap.Builder components = DataComponentMap.builder();
        private ResourceKey<Item> id;
        private FeatureFlagSet requiredFeatures = FeatureFlags.DEFAULT_FLAGS;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.set(type, value);
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            return component(DataComponents.MAX_STACK_SIZE, maxStackSize);
        }

        public Properties durability(int maxDamage) {
            component(DataComponents.MAX_DAMAGE, maxDamage);
            component(DataComponents.MAX_STACK_SIZE, 1);
            return component(DataComponents.DAMAGE, 0);
        }

        public Properties rarity(Rarity rarity) {
            return component(DataComponents.RARITY, rarity);
        }

        public Properties fireResistant() {
            return component(DataComponents.DAMAGE_RESISTANT, new DamageResistant(DamageTypeTags.IS_FIRE));
        }

        public Properties food(FoodProperties food) {
            return food(food, Consumables.DEFAULT_FOOD);
        }

        public Properties food(FoodProperties food, Consumable consumable) {
            component(DataComponents.FOOD, food);
            return component(DataComponents.CONSUMABLE, consumable);
        }

        public Properties attributes(ItemAttributeModifiers modifiers) {
            return component(DataComponents.ATTRIBUTE_MODIFIERS, modifiers);
        }

        /** Repaired by any item in the tag, whose members are read when a repair asks (after the items register). */
        public Properties repairable(TagKey<Item> repairItems) {
            return component(DataComponents.REPAIRABLE, new Repairable(new HolderSet.ListBacked<>() {
                @Override protected List<Holder<Item>> contents() {
                    return BuiltInRegistries.ITEM.get(repairItems).map(set -> set.stream().toList()).orElse(List.of());
                }

                @Override public boolean contains(Holder<Item> holder) { return holder.is(repairItems); }

                @Override public Optional<TagKey<Item>> unwrapKey() { return Optional.of(repairItems); }
            }));
        }

        public Properties enchantable(int value) {
            return component(DataComponents.ENCHANTABLE, new Enchantable(value));
        }

        public Properties requiredFeatures(FeatureFlagSet features) {
            this.requiredFeatures = features;
            return this;
        }

        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            material.applyCommonProperties(this);
            // Cobwebs are matched through a block tag named cobweb, whereas Minecraft's sword rule
            // names the cobweb block itself.
            component(DataComponents.TOOL, new Tool(List.of(
                    Tool.Rule.minesAndDrops(TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("cobweb")), 15.0F),
                    Tool.Rule.overrideSpeed(TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("sword_efficient")), 1.5F)),
                    1.0F, 2, false));
            component(DataComponents.WEAPON, new Weapon(1));
            return attributes(material.createToolAttributes(attackDamage, attackSpeed));
        }

        public Properties pickaxe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("mineable/pickaxe")), attackDamage, attackSpeed);
        }

        /**
         * The axe gets the same weapon component as the pickaxe, unlike Minecraft, whose axe also
         * disables a blocking shield for some seconds.
         */
        public Properties axe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("mineable/axe")), attackDamage, attackSpeed);
        }

        private Properties tool(ToolMaterial material, TagKey<Block> mineable, float attackDamage, float attackSpeed) {
            material.applyCommonProperties(this);
            component(DataComponents.TOOL, new Tool(List.of(
                    Tool.Rule.deniesDrops(material.incorrectBlocksForDrops()),
                    Tool.Rule.minesAndDrops(mineable, material.speed())), 1.0F, 1, true));
            component(DataComponents.WEAPON, new Weapon(2));
            return attributes(material.createToolAttributes(attackDamage, attackSpeed));
        }

        public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
            durability(type.getDurability(material.durability()));
            repairable(material.repairIngredient());
            enchantable(material.enchantmentValue());
            component(DataComponents.EQUIPPABLE, new Equippable(type.getSlot(), material.equipSound(), Optional.of(material.assetId())));
            EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(type.getSlot());
            Identifier modifierId = Identifier.withDefaultNamespace("armor." + type.getName());
            ItemAttributeModifiers.Builder modifiers = ItemAttributeModifiers.builder()
                    .add(Attributes.ARMOR, new AttributeModifier(modifierId,
                            material.defense().getOrDefault(type, 0), AttributeModifier.Operation.ADD_VALUE), group)
                    .add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(modifierId,
                            material.toughness(), AttributeModifier.Operation.ADD_VALUE), group);
            if (material.knockbackResistance() > 0) {
                modifiers.add(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(modifierId,
                        material.knockbackResistance(), AttributeModifier.Operation.ADD_VALUE), group);
            }
            return attributes(modifiers.build());
        }

        public Properties spawnEgg(EntityType<?> type) {
            return component(DataComponents.ENTITY_DATA, TypedEntityData.of(type, new CompoundTag()));
        }
    }
}
