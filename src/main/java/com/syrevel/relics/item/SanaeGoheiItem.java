/*
 * A hold-to-cast item driven by SanaeGoheiCast. Using it in the air or on a block starts a use,
 * and on the server calls begin with the hand. Each use tick and the release pass the elapsed
 * ticks to tick and release, and every cast call runs only for server players. The tooltip shows
 * the mode label and a description chosen by whether the stack is in daystar mode.
 */
package com.syrevel.relics.item;

import com.syrevel.relics.skill.SanaeGoheiCast;
import com.syrevel.relics.skill.SanaeGoheiModes;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class SanaeGoheiItem extends Item {
    private static final int USE_DURATION = 72_000;

    public SanaeGoheiItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return start(player, hand);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Uses with no player pass without starting anything.
        return context.getPlayer() == null ? InteractionResult.PASS : start(context.getPlayer(), context.getHand());
    }

    private InteractionResult start(Player player, InteractionHand hand) {
        // The spectator, death and cooldown checks fail first. After them, a use that is already
        // running returns CONSUME without calling begin again, so begin runs once per hold.
        if (player.isSpectator() || !player.isAlive() || player.getCooldowns().isOnCooldown(player.getItemInHand(hand))) {
            return InteractionResult.FAIL;
        }
        if (player.isUsingItem()) {
            return InteractionResult.CONSUME;
        }
        // The use starts on both sides, but the cast state begins only on the server.
        player.startUsingItem(hand);
        if (player instanceof ServerPlayer serverPlayer) {
            SanaeGoheiCast.begin(serverPlayer, hand);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        return USE_DURATION;
    }

    @Override
    public void onUseTick(Level level, LivingEntity living, ItemStack stack, int remainingTicks) {
        if (living instanceof ServerPlayer player) {
            // Elapsed ticks = 72,000 − remaining. For example, 71,980 remaining gives 20.
            SanaeGoheiCast.tick(player, USE_DURATION - remainingTicks);
        }
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity living, int remainingTicks) {
        if (living instanceof ServerPlayer player) {
            // Release receives the elapsed ticks at the moment of letting go, so the cast can
            // react to how long it was held.
            SanaeGoheiCast.release(player, USE_DURATION - remainingTicks);
        }
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag type) {
        super.appendHoverText(stack, context, display, lines, type);
        lines.accept(SanaeGoheiModes.label(stack));
        // The description key follows the current mode: "sanae_daystar" in daystar mode, otherwise
        // "sanae_kuji_kiri".
        String description = SanaeGoheiModes.isDaystar(stack) ? "sanae_daystar" : "sanae_kuji_kiri";
        lines.accept(Component.translatable("tooltip.syrevel-relics." + description).withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("tooltip.syrevel-relics.sanae_switch_mode").withStyle(ChatFormatting.DARK_GRAY));
    }
}
