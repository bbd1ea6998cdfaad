// Stand-in for Minecraft's ItemStack: not the game, only what syrevel-relics calls.
// An item, a count and the stack's components (the item's defaults plus this stack's changes).
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentHolder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.PatchedDataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Imitates the game's item stack only as far as the mod's calls need: an item, a count and
 * components patched over the item's defaults. Its codecs, durability, mining and tooltip paths do
 * less than the game's, as noted where they differ.
 */
public final class ItemStack implements DataComponentHolder {
    public static final ItemStack EMPTY = new ItemStack((Void) null);
    static final Codec<Item> ITEM_CODEC = Codec.STRING.comapFlatMap(text -> {
        Identifier id = Identifier.tryParse(text);
        Item item = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
        return item == null ? DataResult.error(() -> "Unknown item: " + text) : DataResult.success(item);
    }, item -> BuiltInRegistries.ITEM.getKey(item).toString());

    public static final Codec<ItemStack> CODEC = Codec.lazyInitialized(() -> RecordCodecBuilder.create(i -> i.group(
            ITEM_CODEC.fieldOf("id").forGetter(ItemStack::getItem),
            Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(ItemStack::getComponentsPatch)
    ).apply(i, ItemStack::new)));

    /** Like CODEC, but an empty stack is written as nothing and read back as EMPTY. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = Codec.of(
            new Encoder<>() {
                @Override public <T> DataResult<T> encode(ItemStack stack, DynamicOps<T> ops, T prefix) {
                    return stack.isEmpty() ? DataResult.success(ops.empty()) : CODEC.encode(stack, ops, prefix);
                }
            },
            new Decoder<>() {
                @Override public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
                    var result = CODEC.decode(ops, input);
                    // Any decode error becomes EMPTY here, unlike the game's optional codec, which
                    // reads only an absent or empty value as EMPTY and reports a malformed stack
                    // as an error.
                    return result.isError() ? DataResult.success(Pair.of(EMPTY, input)) : result;
                }
            });

    /** Item id and count, then the changed components as JSON (a count of 0 is the empty stack). */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                ByteBufCodecs.VAR_INT.encode(buf, stack.isEmpty() ? 0 : stack.getCount());
                if (stack.isEmpty()) return;
                ByteBufCodecs.STRING_UTF8.encode(buf, BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
                // The game sends the item by registry id and the patch through a binary stream
                // codec, but this stub writes both as UTF-8 strings, with the patch as JSON text.
                ByteBufCodecs.STRING_UTF8.encode(buf, DataComponentPatch.CODEC.encodeStart(JsonOps.INSTANCE, stack.getComponentsPatch()).getOrThrow().toString());
            },
            buf -> {
                int count = ByteBufCodecs.VAR_INT.decode(buf);
                if (count <= 0) return EMPTY;
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(ByteBufCodecs.STRING_UTF8.decode(buf)));
                JsonElement patch = JsonParser.parseString(ByteBufCodecs.STRING_UTF8.decode(buf));
                return new ItemStack(item, count, DataComponentPatch.CODEC.parse(JsonOps.INSTANCE, patch).getOrThrow());
            });

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                if (stack.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
                OPTIONAL_STREAM_CODEC.encode(buf, stack);
            },
            buf -> {
                ItemStack stack = OPTIONAL_STREAM_CODEC.decode(buf);
                if (stack.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
                return stack;
            });

    private final Item item;
    private int count;
    private final PatchedDataComponentMap components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new PatchedDataComponentMap(item.asItem().components()));
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(Holder<Item> item, int count, DataComponentPatch patch) {
        this(item.value(), count, patch);
    }

    private ItemStack(Item item, int count, DataComponentPatch patch) {
        this(item, count, new PatchedDataComponentMap(item.components()));
        components.applyPatch(patch);
    }

    private ItemStack(Item item, int count, PatchedDataComponentMap components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    private ItemStack(Void unused) {
        this.item = null;
        this.count = 0;
        this.components = new PatchedDataComponentMap(DataComponentMap.EMPTY);
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> getItemHolder() {
        return getItem().builtInRegistryHolder();
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return getItem().builtInRegistryHolder().is(tag);
    }

    public boolean is(Holder<Item> holder) {
        return getItem() == holder.value();
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void limitSize(int max) {
        if (!isEmpty() && count > max) setCount(max);
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void consume(int amount, LivingEntity entity) {
        if (entity == null || !entity.hasInfiniteMaterials()) shrink(amount);
    }

    public ItemStack consumeAndReturn(int amount, LivingEntity entity) {
        ItemStack taken = copyWithCount(amount);
        consume(amount, entity);
        return taken;
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, components.copy());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    @Override public DataComponentMap getComponents() {
        return isEmpty() ? DataComponentMap.EMPTY : components;
    }

    public DataComponentPatch getComponentsPatch() {
        return isEmpty() ? DataComponentPatch.EMPTY : components.asPatch();
    }

    public void applyComponents(DataComponentPatch patch) {
        if (this != EMPTY) components.applyPatch(patch);
    }

    public <T> T set(DataComponentType<T> type, T value) {
        return this == EMPTY ? null : components.set(type, value);
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        return this == EMPTY ? null : components.remove(type);
    }

    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> updater) {
        T current = getOrDefault(type, fallback);
        return set(type, updater.apply(current));
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    public boolean isValidRepairItem(ItemStack repairItem) {
        var repairable = get(DataComponents.REPAIRABLE);
        return repairable != null && repairable.isValidRepairItem(repairItem);
    }

    public boolean isDamageableItem() {
        return has(DataComponents.MAX_DAMAGE) && !has(DataComponents.UNBREAKABLE) && has(DataComponents.DAMAGE);
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getDamageValue() {
        return Math.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, getMaxDamage());
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.clamp(damage, 0, getMaxDamage()));
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public boolean isBroken() {
        return isDamageableItem() && getDamageValue() >= getMaxDamage();
    }

    public boolean nextDamageWillBreak() {
        return isDamageableItem() && getDamageValue() >= getMaxDamage() - 1;
    }

    /** The damage a use really adds: none for unbreakable stacks or players with infinite materials. */
    private int processDurabilityChange(int amount, ServerLevel level, ServerPlayer player) {
        // The level argument is ignored, so enchantments such as Unbreaking never lower the amount
        // here, as they do in the game.
        if (!isDamageableItem() || player != null && player.hasInfiniteMaterials()) return 0;
        return amount;
    }

    /** Adds damage; a stack that reaches its max damage loses one item and onBreak gets the item. */
    public void hurtAndBreak(int amount, ServerLevel level, ServerPlayer player, Consumer<Item> onBreak) {
        int change = processDurabilityChange(amount, level, player);
        if (change == 0) return;
        setDamageValue(getDamageValue() + change);
        if (isBroken()) {
            Item broken = getItem();
            shrink(1);
            onBreak.accept(broken);
        }
    }

    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (entity.level() instanceof ServerLevel level) {
            // The no-op break callback gives no break effects, unlike the game, which passes the
            // broken item and slot to the entity's equipped-item-broken handler.
            hurtAndBreak(amount, level, entity instanceof ServerPlayer player ? player : null, broken -> {});
        }
    }

    public void hurtAndBreak(int amount, LivingEntity entity, InteractionHand hand) {
        hurtAndBreak(amount, entity, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    // ---- mining, by the stack's tool component (without one: speed 1, right for no block) ----
    public float getDestroySpeed(BlockState state) {
        Tool tool = get(DataComponents.TOOL);
        return tool == null ? 1.0F : tool.getMiningSpeed(state);
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        Tool tool = get(DataComponents.TOOL);
        return tool != null && tool.isCorrectForDrops(state);
    }

    /** A tool that may not break blocks in creative keeps a creative player from breaking them. */
    public boolean canDestroyBlock(BlockState state, Level level, BlockPos pos, Player player) {
        Tool tool = get(DataComponents.TOOL);
        return tool == null || !player.isCreative() || tool.canDestroyBlocksInCreative();
    }

    /** A tool wears by its damage per block for each block that was not broken in no time. */
    public void mineBlock(Level level, BlockState state, BlockPos pos, Player player) {
        Tool tool = get(DataComponents.TOOL);
        // The item's own mineBlock is never called and no use statistic is awarded, unlike the
        // game, which hands the mining to the item and counts a use when it returns true.
        if (tool != null && state.getDestroySpeed(level, pos) != 0.0F && tool.damagePerBlock() > 0) {
            hurtAndBreak(tool.damagePerBlock(), player, EquipmentSlot.MAINHAND);
        }
    }

    /** Adds damage but never past one short of breaking. */
    public void hurtWithoutBreaking(int amount, Player player) {
        if (!(player instanceof ServerPlayer server)) return;
        int change = processDurabilityChange(amount, server.level(), server);
        if (change != 0) setDamageValue(Math.min(getDamageValue() + change, getMaxDamage() - 1));
    }

    public void forEachModifier(EquipmentSlot slot, java.util.function.BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).forEach(slot, action);
    }

    public ItemEnchantments getEnchantments() {
        return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    public boolean isEnchanted() {
        return !getEnchantments().isEmpty();
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        EnchantmentHelper.updateEnchantments(this, enchantments -> enchantments.upgrade(enchantment, level));
    }

    public boolean hasFoil() {
        Boolean override = get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        return override != null ? override : getItem().isFoil(this);
    }

    public Component getHoverName() {
        // The stack's custom name is never checked here, while the game shows a custom name ahead
        // of the item's name.
        return getItem().getName(this);
    }

    public boolean isItemEnabled(FeatureFlagSet enabled) {
        return isEmpty() || getItem().isEnabled(enabled);
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    public boolean releaseUsing(Level level, LivingEntity entity, int timeLeft) {
        return getItem().releaseUsing(this, level, entity, timeLeft);
    }

    public void onUseTick(Level level, LivingEntity entity, int remainingUseDuration) {
        getItem().onUseTick(level, entity, this, remainingUseDuration);
    }

    public void inventoryTick(Level level, Entity entity, EquipmentSlot slot) {
        if (level instanceof ServerLevel server) getItem().inventoryTick(this, server, entity, slot);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public ItemUseAnimation getUseAnimation() {
        return getItem().getUseAnimation(this);
    }

    /** True when the stack is a weapon (its item's hurtEnemy has run). */
    public boolean hurtEnemy(LivingEntity target, LivingEntity attacker) {
        getItem().hurtEnemy(this, target, attacker);
        // The game also gives a player attacker the item-used statistic when the stack is a
        // weapon, which this stub does not.
        return has(DataComponents.WEAPON);
    }

    public void postHurtEnemy(LivingEntity target, LivingEntity attacker) {
        getItem().postHurtEnemy(this, target, attacker);
        Weapon weapon = get(DataComponents.WEAPON);
        if (weapon != null) hurtAndBreak(weapon.itemDamagePerAttack(), attacker, EquipmentSlot.MAINHAND);
    }

    public java.util.Optional<TooltipComponent> getTooltipImage() {
        return getItem().getTooltipImage(this);
    }

    /** The name, the item's own lines, then every Fabric tooltip listener's lines. */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        // The game's enchantment, attribute and durability lines are left out, and the stack's own
        // tooltip display component is replaced by the default.
        getItem().appendHoverText(this, context, TooltipDisplay.DEFAULT, lines::add, flag);
        ItemTooltipCallback.EVENT.invoker().getTooltip(this, context, flag, lines);
        return lines;
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        return a.isEmpty() && b.isEmpty() || a.getComponents().equals(b.getComponents());
    }

    @Override public String toString() {
        return getCount() + " " + getItem();
    }
}
