/*
 * Handles right-click use of an item that starts PhantomEyeEvent for the player. The client
 * returns success at once and does nothing else. The server refuses use while the event is already
 * active or when the player is outside the overworld, each time with an overlay message. Otherwise
 * it activates the event, removes one item from the used hand and sends a chat confirmation.
 */
package com.syrevel.relics.item;

import com.syrevel.relics.skill.PhantomEyeEvent;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/** 幻影之眼：仅在主世界可用，使用后激活 PhantomEyeEvent 并消耗一个。 */
public final class PhantomEyeItem extends Item {

    public PhantomEyeItem(Properties settings) {
        super(settings);
    }

    @Override
    public InteractionResult use(Level world, Player user, InteractionHand hand) {
        if (world.isClientSide()) return InteractionResult.SUCCESS;
        // On the server, a user that is not a ServerPlayer is refused without any message.
        if (!(user instanceof ServerPlayer player)) return InteractionResult.FAIL;
        // Checked before the dimension, so an active event reports the cooldown message wherever
        // the player is.
        if (PhantomEyeEvent.active(player)) {
            player.sendOverlayMessage(Component.translatable("message.syrevel-relics.phantom_eye.cooldown"));
            return InteractionResult.FAIL;
        }
        if (world.dimension() != Level.OVERWORLD) {
            player.sendOverlayMessage(Component.translatable("message.syrevel-relics.phantom_eye.overworld"));
            return InteractionResult.FAIL;
        }

        PhantomEyeEvent.activate(player);
        // Shrinking only after every check has passed means a refused use never costs an item.
        user.getItemInHand(hand).shrink(1);
        player.sendSystemMessage(Component.translatable("message.syrevel-relics.phantom_eye.used"));
        return InteractionResult.SUCCESS;
    }
}
