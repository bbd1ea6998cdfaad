/*
 * A held channeling item. use starts a long use only when the player is not riding, the item is
 * not on cooldown and the mana check passes. Each use tick sends the elapsed ticks to
 * HakkeroBeam.tick, and only a use held for the full duration reaches finishCasting. The tooltip
 * shows the current mode, and an image lists the modes as a bitmask.
 */
package com.syrevel.relics.item;

import com.syrevel.relics.skill.BroomMagic;
import com.syrevel.relics.skill.HakkeroBeam;
import com.syrevel.relics.skill.HakkeroCastRules;
import com.syrevel.relics.skill.HakkeroModes;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public final class MiniHakkeroItem extends Item {
    public MiniHakkeroItem(Properties settings) {
        super(settings);
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        // Bit 0 is always set, so mode 0 is always listed; each unlocked mode 1 or 2 sets its own
        // bit. For example, with only mode 2 unlocked, the mask is 0b101 = 5.
        int visible = 0b1;
        for (int mode = 1; mode <= 2; mode++) {
            if (HakkeroModes.unlocked(stack, mode)) {
                visible |= 1 << mode;
            }
        }
        return Optional.of(new HakkeroTooltipData(visible));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag type) {
        super.appendHoverText(stack, context, display, lines, type);
        lines.accept(HakkeroModes.label(HakkeroModes.mode(stack)));
        // This line is literal text rather than a translation key, unlike the lines around it.
        lines.accept(Component.literal("G：切换已解锁的魔炮").withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("tooltip.syrevel-relics.hakkero_furnace")
                .withStyle(ChatFormatting.GRAY));
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BOW;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        // 72,000 ticks is one hour at 20 ticks per second. onUseTick derives the elapsed time from
        // this value.
        return 72_000;
    }

    @Override
    public InteractionResult use(Level world, Player player, InteractionHand hand) {
        // A use that is already running returns CONSUME, so it is neither restarted nor failed.
        if (player.isUsingItem()) {
            return InteractionResult.CONSUME;
        }
        if (player.isPassenger() || player.getCooldowns().isOnCooldown(player.getItemInHand(hand))) {
            return InteractionResult.FAIL;
        }
        // On the server, BroomMagic.resyncMana runs before the failure is returned; the client
        // just fails.
        if (!HakkeroCastRules.canChannel(BroomMagic.mana(player))) {
            if (player instanceof ServerPlayer serverPlayer) {
                BroomMagic.resyncMana(serverPlayer);
            }
            return InteractionResult.FAIL;
        }
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public void onUseTick(Level world, LivingEntity user, ItemStack stack, int remainingTicks) {
        // Elapsed ticks = duration − remaining. For example, 71,940 remaining gives 60.
        HakkeroBeam.tick(user, getUseDuration(stack, user) - remainingTicks);
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level world, LivingEntity user, int remainingTicks) {
        // Letting go early ends the use with no effect here, so finishCasting does not run.
        return true;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level world, LivingEntity user) {
        HakkeroBeam.finishCasting(user);
        return stack;
    }
}
