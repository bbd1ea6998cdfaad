// Stand-in for Minecraft's AvatarRenderer: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** The player-shaped renderer: a wide or slim player model with held items. */
public class AvatarRenderer<T extends Avatar> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {
    private static final Identifier DEFAULT_SKIN = Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png");
    private final ItemModelResolver itemModelResolver;

    public AvatarRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel(context.bakeLayer(slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), slim), 0.5F);
        this.itemModelResolver = context.getItemModelResolver();
        addLayer(new ItemInHandLayer<>(this));
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    public Identifier getTextureLocation(AvatarRenderState state) {
        return state.skin == null ? DEFAULT_SKIN : state.skin.body().texturePath();
    }

    @Override
    public void extractRenderState(T avatar, AvatarRenderState state, float partialTick) {
        super.extractRenderState(avatar, state, partialTick);
        state.mainArm = avatar.getMainArm();
        ItemStack main = avatar.getMainHandItem();
        ItemStack off = avatar.getOffhandItem();
        boolean rightMain = state.mainArm == HumanoidArm.RIGHT;
        state.rightHandItemStack = (rightMain ? main : off).copy();
        state.leftHandItemStack = (rightMain ? off : main).copy();
        itemModelResolver.updateForLiving(state.rightHandItemState, rightMain ? main : off,
                ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, avatar);
        itemModelResolver.updateForLiving(state.leftHandItemState, rightMain ? off : main,
                ItemDisplayContext.THIRD_PERSON_LEFT_HAND, avatar);
        state.isCrouching = avatar.isCrouching();
        state.isPassenger = avatar.isPassenger();
        state.isFallFlying = avatar.isFallFlying();
        state.isVisuallySwimming = avatar.isSwimming();
        // swimAmount is only 0 or 1 in this stub, taken from isSwimming with no easing, whereas
        // the game reads getSwimAmount(partialTick), which blends between the two over several
        // ticks.
        state.swimAmount = avatar.isSwimming() ? 1.0F : 0.0F;
        state.isUsingItem = avatar.isUsingItem();
        state.useItemHand = avatar.isUsingItem() ? avatar.getUsedItemHand() : InteractionHand.MAIN_HAND;
        state.ticksUsingItem = avatar.isUsingItem() ? avatar.getTicksUsingItem() + partialTick : 0.0F;
        // The game takes getAttackAnim(partialTick), whose swing length can differ from six ticks;
        // this stub always uses six, so swingTime 2 at partialTick 0.5 gives 2.5 / 6, about 0.42,
        // capped at 1.
        state.attackTime = avatar.swinging ? Math.min((Math.max(avatar.swingTime, 0) + partialTick) / 6.0F, 1.0F) : 0.0F;
        state.attackArm = avatar.swingingArm == InteractionHand.OFF_HAND ? state.mainArm.getOpposite() : state.mainArm;
        state.headEquipment = avatar.getItemBySlot(EquipmentSlot.HEAD).copy();
        state.chestEquipment = avatar.getItemBySlot(EquipmentSlot.CHEST).copy();
        state.legsEquipment = avatar.getItemBySlot(EquipmentSlot.LEGS).copy();
        state.feetEquipment = avatar.getItemBySlot(EquipmentSlot.FEET).copy();
        state.isSpectator = avatar.isSpectator();
        if (avatar instanceof AbstractClientPlayer player) {
            state.skin = player.getSkin();
            state.showHat = player.isModelPartShown(PlayerModelPart.HAT);
            state.showJacket = player.isModelPartShown(PlayerModelPart.JACKET);
            state.showLeftPants = player.isModelPartShown(PlayerModelPart.LEFT_PANTS_LEG);
            state.showRightPants = player.isModelPartShown(PlayerModelPart.RIGHT_PANTS_LEG);
            state.showLeftSleeve = player.isModelPartShown(PlayerModelPart.LEFT_SLEEVE);
            state.showRightSleeve = player.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE);
        }
    }

    /** Living rotations, then the swimming pitch. */
    @Override
    protected void setupRotations(AvatarRenderState state, PoseStack poseStack, float bodyRot, float scale) {
        super.setupRotations(state, poseStack, bodyRot, scale);
        if (state.swimAmount > 0.0F) {
            float pitch = state.isInWater ? -90.0F - state.xRot : -90.0F;
            poseStack.mulPose(Axis.XP.rotationDegrees(Mth.lerp(state.swimAmount, 0.0F, pitch)));
        }
    }

    /**
     * The pose stack, collector, light and skin texture are ignored in this stub, whereas the
     * game's renderer draws the arm with them.
     */
    public void renderRightHand(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, Identifier skinTexture, boolean sleeveVisible) {
        renderHand(model.rightArm, model.rightSleeve, sleeveVisible);
    }

    public void renderLeftHand(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, Identifier skinTexture, boolean sleeveVisible) {
        renderHand(model.leftArm, model.leftSleeve, sleeveVisible);
    }

    /** Rests the first-person arm and its sleeve; drawing it does nothing in the stand-in. */
    private void renderHand(ModelPart arm, ModelPart sleeve, boolean sleeveVisible) {
        model.resetPose();
        arm.visible = true;
        sleeve.visible = sleeveVisible;
    }
}
