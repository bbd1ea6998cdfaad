// Stand-in for Minecraft's ItemInHandRenderer: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** First-person hands: places each hand's item and submits its resolved model. */
public class ItemInHandRenderer {
    private final ItemModelResolver itemModelResolver;
    private final ItemStackRenderState item = new ItemStackRenderState();

    public ItemInHandRenderer(ItemModelResolver itemModelResolver) {
        this.itemModelResolver = itemModelResolver;
    }

    public void renderItem(LivingEntity holder, ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                           SubmitNodeCollector collector, int lightCoords) {
        if (stack.isEmpty()) return;
        itemModelResolver.updateForTopItem(item, stack, displayContext, holder.level(), holder,
                holder.getId() + displayContext.ordinal());
        item.submit(poseStack, collector, lightCoords, OverlayTexture.NO_OVERLAY, 0);
    }

    /** Each hand's item in first person, the swinging hand at its swing's progress. */
    public void renderHandsWithItems(float partialTick, PoseStack poseStack, SubmitNodeCollector collector, LocalPlayer player,
                                     int lightCoords) {
        float pitch = player.getViewXRot(partialTick);
        for (InteractionHand hand : InteractionHand.values()) {
            float swing = player.swinging && player.swingingArm == hand ? (player.swingTime + partialTick) / 6.0F : 0.0F;
            renderArmWithItem(player, partialTick, pitch, hand, swing, player.getItemInHand(hand), 0.0F, poseStack, collector,
                    lightCoords);
        }
    }

    private void renderArmWithItem(AbstractClientPlayer player, float partialTick, float pitch, InteractionHand hand,
                                   float swingProgress, ItemStack stack, float equippedProgress, PoseStack poseStack,
                                   SubmitNodeCollector collector, int lightCoords) {
        // An empty hand draws nothing in this stub, whereas Minecraft draws the player's bare arm
        // when the main hand is empty.
        if (stack.isEmpty()) return;
        boolean rightSide = (hand == InteractionHand.MAIN_HAND) == (player.getMainArm() == HumanoidArm.RIGHT);
        poseStack.pushPose();
        // Only a fixed offset is applied here: swingProgress is ignored, while Minecraft moves and
        // turns the held item through the swing.
        poseStack.translate(rightSide ? 0.56F : -0.56F, -0.52F + equippedProgress * -0.6F, -0.72F);
        renderItem(player, stack, rightSide ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
                poseStack, collector, lightCoords);
        poseStack.popPose();
    }
}
