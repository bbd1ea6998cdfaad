/*
 * Sneak-using the broom item places a rideable broom entity at the targeted block or in front of
 * the player, and the server removes one item from the stack. An absolute game-tick deadline in
 * custom data blocks placement until it passes, and inventoryTick mirrors that deadline into the
 * player's visible item cooldown. The class also adds tooltip lines for the broom's enchantment
 * levels, a sevenfold durability cost and main-hand attribute modifiers.
 */
package com.syrevel.relics.item;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.enchantment.BroomEnchantments;
import com.syrevel.relics.entity.ModEntities;
import com.syrevel.relics.entity.RideableBroomEntity;
import com.syrevel.relics.skill.BroomFortune;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Sneak-using the broom item places a rideable broom entity in the world and
 * consumes one item from the stack.
 */
public final class MagicBroomItem extends Item {
    /**
     * isBroom checks the item class rather than this tag, so membership in the tag and isBroom can
     * disagree.
     */
    public static final TagKey<Item> BROOMS =
            TagKey.create(Registries.ITEM, SyrevelRelics.id("brooms"));

    public static boolean isBroom(ItemStack stack) {
        return stack.getItem() instanceof MagicBroomItem;
    }

    public MagicBroomItem(Properties settings) {
        super(settings);
    }

    /**
     * A missing key reads as 0, so the stack is not cooling unless a deadline was set. With a
     * deadline of 1200, the result is true at tick 1100 and false from tick 1200 on, because the
     * comparison is strict.
     */
    public static boolean cooling(ItemStack stack, Level level) {
        CompoundTag nbt = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return nbt.getLongOr("broom_crash_until", 0L) > level.getGameTime();
    }

    /**
     * until is an absolute game tick, not a duration, so callers add the wait to the current game
     * time.
     */
    public static void markCrashCooldown(ItemStack stack, long until) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, nbt -> nbt.putLong("broom_crash_until", until));
    }

    /**
     * Shared by use and useOn. The sneak check comes first so that ordinary clicks PASS to other
     * handlers. Placement then fails while the player is riding, while the crash deadline is
     * pending, or while the item cooldown runs.
     */
    private InteractionResult place(Level world, Player player, InteractionHand hand, Vec3 position) {
        ItemStack stack = player.getItemInHand(hand);
        if (!player.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }
        if (player.isPassenger() || cooling(stack, world) || player.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.FAIL;
        }
        // The entity is built on both sides so that the canFit test runs on the client as well.
        // Only the server adds it to the world.
        RideableBroomEntity broom = new RideableBroomEntity(ModEntities.RIDEABLE_BROOM, world);
        broom.setPos(position);
        broom.setYRot(player.getYRot());
        broom.setBroom(stack);
        // The fit check happens before spawning, so no item is used up when there is no room.
        if (!broom.canFit()) {
            return InteractionResult.FAIL;
        }
        if (world instanceof ServerLevel server) {
            // If the level refuses the entity, the stack is left whole.
            if (!server.addFreshEntity(broom)) {
                return InteractionResult.FAIL;
            }
            // The stack shrinks only on the server. The client returns SUCCESS without changing
            // the stack.
            stack.shrink(1);
        }
        return InteractionResult.SUCCESS;
    }

    /** Without a targeted block, the broom is placed in front of the player. */
    public InteractionResult use(Level world, Player player, InteractionHand hand) {
        // This check repeats the one in place so that a non-sneaking click skips the raycast.
        if (!player.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }
        // The ray runs 4 blocks from the eyes along the look direction, stops at block colliders
        // and ignores fluids. On a miss, the broom goes 1.8 blocks ahead of the feet and 0.3 up.
        BlockHitResult target = world.clip(new ClipContext(
                player.getEyePosition(), player.getEyePosition().add(player.getLookAngle().scale(4.0)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Lift the broom slightly above a targeted block.
        Vec3 position = target.getType() == HitResult.Type.BLOCK
                ? target.getLocation().add(0.0, 0.08, 0.0)
                : player.position().add(player.getLookAngle().scale(1.8)).add(0.0, 0.3, 0.0);
        return place(world, player, hand, position);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // UseOnContext can carry no player; that case passes without placing anything.
        Player player = context.getPlayer();
        if (player == null) {
            return InteractionResult.PASS;
        }
        // The click point is used directly with the same 0.08 lift, so no raycast is needed here.
        return place(
                context.getLevel(),
                player,
                context.getHand(),
                context.getClickLocation().add(0.0, 0.08, 0.0)
        );
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel world, Entity entity, EquipmentSlot slot) {
        super.inventoryTick(stack, world, entity, slot);
        if (entity instanceof ServerPlayer player) {
            // A cooldown is added only when none is running, so it is re-added in chunks while the
            // deadline is still ahead.
            if (cooling(stack, world) && !player.getCooldowns().isOnCooldown(stack)) {
                long until = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                        .copyTag().getLongOr("broom_crash_until", 0L);
                // The remaining time is capped at 100 ticks. With a deadline of 5000 at tick 4700,
                // this adds 100 ticks; when that expires at 4800, another min(100, 200) = 100 is
                // added. The value stays positive because cooling guarantees that until is greater
                // than the current time.
                player.getCooldowns().addCooldown(stack, (int) Math.min(100L, until - world.getGameTime()));
            }
        }
        // Runs on every inventory tick, for any holder, not only players.
        BroomEnchantments.migrate(world.registryAccess(), stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag type) {
        super.appendHoverText(stack, context, display, lines, type);
        // The density and fortune sections are independent, and each appears only when its level
        // is above zero. The level is shown as a Roman numeral, and the line carries an insertion
        // string.
        int level = BroomEnchantments.level(stack);
        if (level > 0) {
            lines.accept(Component.translatable(
                    "tooltip.syrevel-relics.broom_density", BroomFortune.roman(level)
            ).withStyle(style -> style.withInsertion("syrevel-relics:density_text")));
            lines.accept(Component.translatable("tooltip.syrevel-relics.broom_lore").withStyle(ChatFormatting.GRAY));
        }
        int fortune = BroomFortune.level(stack);
        if (fortune > 0) {
            lines.accept(Component.translatable(
                    "tooltip.syrevel-relics.broom_fortune", BroomFortune.roman(fortune)
            ).withStyle(style -> style.withInsertion("syrevel-relics:fortune_text")));
            lines.accept(Component.translatable("tooltip.syrevel-relics.broom_fortune_lore").withStyle(ChatFormatting.GRAY));
        }
    }

    /** Multiplies positive durability damage by seven, capped at Integer.MAX_VALUE. */
    public static int durabilityCost(int requested) {
        // The multiplication is done in long so it cannot overflow before the cap. For example, 3
        // gives 21, and 400,000,000 gives 2,800,000,000, which is capped to 2,147,483,647. Zero
        // and negative values are returned unchanged.
        return requested <= 0
                ? requested
                : (int) Math.min(requested * 7L, Integer.MAX_VALUE);
    }

    /**
     * The modifiers use the base attack damage and attack speed ids. With the player's base attack
     * speed of 4.0, the -2.8 leaves 1.2 attacks per second, and the +4 damage makes 5 in total
     * from the player's base of 1.
     */
    public static ItemAttributeModifiers attributes() {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(
                        BASE_ATTACK_DAMAGE_ID, 4.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(SyrevelRelics.id("broom_reach"),
                        0.5, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(
                        BASE_ATTACK_SPEED_ID, -2.8, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
    }
}
