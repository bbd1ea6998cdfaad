package com.syrevel.relics.client;

import com.syrevel.relics.item.HisouSwordItem;
import com.syrevel.relics.skill.HisouSwordUse;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Ready pose for the Hisou sword in first and third person. */
public final class HisouReadyPose {
	/** Arm pitch of the grip, in radians. */
	public static final float GRIP = -1.285F;

	/** @param releaseAge negative while the sword is still in use; otherwise ticks since release. */
	public record Sample(float age, InteractionHand hand, float releaseAge) { public float weight() { return HisouSwordUse.weight(age, releaseAge); } }

	/** Render-state storage for the ready-pose sample. */
	public interface Access { Sample hisou$ready(); void hisou$ready(Sample value); }

	/**
	 * ended is -1 while the sword is in use, otherwise the game time of the release.
	 */
	private record Motion(float age, InteractionHand hand, double ended) {}

	/**
	 * Weak keys, so entities that are gone don't stay referenced.
	 */
	private static final Map<LivingEntity, Motion> MOTIONS = new WeakHashMap<>();
	private static WeakReference<Object> world = new WeakReference<>(null);

	/** Returns the ready pose while the sword is used forward, then for 6 ticks after release; null otherwise. */
	public static Sample sample(LivingEntity player, float partial) {
		if (player == null) return null;
		// Switching levels drops all stored motions.
		if (world.get() != player.level()) { MOTIONS.clear(); world = new WeakReference<>(player.level()); }
		// Death, spectating or an active slam cancel the pose.
		if (!player.isAlive() || player.isSpectator() || HisouSlamClient.sample(player, partial) != null) { MOTIONS.remove(player); return null; }
		double now = player.level().getGameTime() + partial;
		if (HisouSwordUse.forward(player)) {
			float age = player.getTicksUsingItem() + partial;
			// For the first 3 ticks of use, the sword is handled as if not in use.
			if (age >= 3F) {
				var hand = player.getUsedItemHand();
				// The use age is kept so the release tail continues from it.
				MOTIONS.put(player, new Motion(age, hand, -1));
				return new Sample(age, hand, -1F);
			}
		}
		var old = MOTIONS.get(player);
		if (old == null) return null;
		// Switching away from the sword ends the tail at once.
		if (!HisouSwordItem.isHisouSword(player.getItemInHand(old.hand))) { MOTIONS.remove(player); return null; }
		// The first sample after release stamps the release time.
		if (old.ended < 0) { old = new Motion(old.age, old.hand, now); MOTIONS.put(player, old); }
		float residual = (float)(now - old.ended);
		// The tail lasts 6 ticks of partial-tick time.
		if (residual >= 6F) { MOTIONS.remove(player); return null; }
		return new Sample(old.age, old.hand, residual);
	}

	/** Blends the used arm toward pointing along the player's view by the sample weight. */
	public static void apply(HumanoidModel<?> model, HumanoidRenderState state, Access access) {
		// The right arm is used for the main hand when right-handed, and for the off hand when
		// left-handed.
		var sample = access.hisou$ready(); float blend = sample.weight(); boolean selected = (sample.hand() == InteractionHand.MAIN_HAND) == (state.mainArm == HumanoidArm.RIGHT);
		var arm = selected ? model.rightArm : model.leftArm;
		// A view pitch of 0 gives -90 degrees, with the arm level forward. Clamping keeps the
		// target between -180 and 0 degrees.
		arm.xRot = mix(arm.xRot, (float)Math.toRadians(Math.clamp(state.xRot, -90F, 90F) - 90F), blend);
		arm.yRot = mix(arm.yRot, (float)Math.toRadians(state.yRot), blend);
		arm.zRot = mix(arm.zRot, 0F, blend);
		arm.yScale = mix(arm.yScale, 1F, blend);
	}

	/** Moves the pose from the model root to the used arm's palm for the held item. */
	public static void thirdPerson(PoseStack pose, HumanoidModel<?> model, HumanoidRenderState state, Sample sample) {
		boolean selected = (sample.hand() == InteractionHand.MAIN_HAND) == (state.mainArm == HumanoidArm.RIGHT);
		boolean slim = state instanceof AvatarRenderState avatar && avatar.skin != null && avatar.skin.model() == PlayerModelType.SLIM;
		model.root().translateAndRotate(pose);
		var arm = selected ? model.rightArm : model.leftArm;
		arm.translateAndRotate(pose);
		var hand = handCenter(selected, slim);
		// Model pixels are converted to blocks by dividing by 16.
		pose.translate(hand.x() / 16F, hand.y() / 16F, hand.z() / 16F);
		// Same lift as the first-person transform, so both views hold the item the same way.
		pose.translate(0, 0.5803124979138374, 0);
	}

	/** Palm point of the arm in model pixels; slim arms sit closer in. */
	static Vector3f handCenter(boolean right, boolean slim) {
		// The x offset is mirrored for the left arm and halved for slim skins.
		return new Vector3f((right ? -1 : 1) * (slim ? 0.5F : 1F), 8F, 0F);
	}

	/** Whether the display context is the hand holding the sword. */
	public static boolean usesDisplay(Sample sample, HumanoidArm mainArm, ItemDisplayContext context) {
		boolean selected = (sample.hand() == InteractionHand.MAIN_HAND) == (mainArm == HumanoidArm.RIGHT);
		return switch (context) {
			case FIRST_PERSON_RIGHT_HAND, THIRD_PERSON_RIGHT_HAND -> selected;
			case FIRST_PERSON_LEFT_HAND, THIRD_PERSON_LEFT_HAND -> !selected;
			default -> false;
		};
	}

	/** Renders the held sword and, unless the player is invisible, the hand in the first-person ready pose. */
	public static void firstPerson(ItemInHandRenderer renderer, AbstractClientPlayer player, Sample sample, ItemStack stack, PoseStack pose, SubmitNodeCollector collector, int light) {
		boolean selected = (sample.hand() == InteractionHand.MAIN_HAND) == (player.getMainArm() == HumanoidArm.RIGHT);
		// The outer scope shares the screen shake between item and hand; the inner scope keeps the
		// item transform off the hand.
		pose.pushPose(); HisouScarletScreenShake.applyHand(pose); pose.pushPose();
		var palm = firstPersonTransform(pose, sample, selected);
		renderer.renderItem(player, stack, selected ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND, pose, collector, light);
		pose.popPose();
		if (!player.isInvisible()) hand(player, pose, collector, light, selected, palm, sample);
		pose.popPose();
	}

	/** Moves the pose to the blended first-person palm point and returns that point. */
	static Vector3f firstPersonTransform(PoseStack pose, Sample sample, boolean selected) {
		float side = selected ? 1 : -1, blend = sample.weight();
		// For example, at blend 0.5 the palm is at (±0.415, -0.39, -0.915).
		var palm = new Vector3f(side * mix(.48F, .35F, blend), mix(-.48F, -.30F, blend), mix(-.75F, -1.08F, blend));
		var rotation = firstPersonRotation(sample, selected);
		pose.translate(palm.x, palm.y, palm.z); pose.mulPose(rotation); pose.scale(.62F, .62F, .62F);
		pose.translate(0, 0.5803124979138374, 0);
		return palm;
	}

	/** Renders the player's arm posed so its palm sits at the target. */
	private static void hand(AbstractClientPlayer player, PoseStack pose, SubmitNodeCollector collector, int light, boolean selected, Vector3f target, Sample sample) {
		var renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(player);
		if (renderer instanceof AvatarRenderer<?> avatarRenderer && avatarRenderer.getModel() instanceof PlayerModel model) {
			ModelPart arm = selected ? model.rightArm : model.leftArm; boolean slim = player.getSkin().model() == PlayerModelType.SLIM;
			pose.pushPose(); firstPersonHandTransform(pose, arm, slim, selected, target, sample);
			Identifier texture = player.getSkin().body().texturePath();
			if (selected) avatarRenderer.renderRightHand(pose, collector, light, texture, player.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE));
			else avatarRenderer.renderLeftHand(pose, collector, light, texture, player.isModelPartShown(PlayerModelPart.LEFT_SLEEVE));
			pose.popPose();
		}
	}

	/** Blends the -80/-16 degree resting viewmodel rotation toward a level forward pose by the sample weight. */
	static Quaternionf firstPersonRotation(Sample sample, boolean selected) {
		float side = selected ? 1 : -1;
		var yaw = new Quaternionf().rotationY(side * (float)Math.toRadians(-80));
		var roll = new Quaternionf().rotateZ(side * (float)Math.toRadians(-16));
		var source = yaw.mul(roll);
		// At weight 0 this is the resting yaw and roll; at 1 it is pitched 90 degrees forward.
		return source.slerp(new Quaternionf().rotationX(-((float)Math.PI * .5F)), sample.weight());
	}

	/** Places the arm so its rest palm point lands on the target with the first-person rotation. */
	static void firstPersonHandTransform(PoseStack pose, ModelPart arm, boolean slim, boolean selected, Vector3f target, Sample sample) {
		// This resets the shared model arm before reading its rest transform.
		arm.resetPose(); arm.zRot = selected ? 0.1F : -0.1F;
		PoseStack rest = new PoseStack(); arm.translateAndRotate(rest);
		Vector3f center = rest.last().pose().transformPosition(handCenter(selected, slim).div(16F));
		var restPose = new Quaternionf().rotationZYX(arm.zRot, arm.yRot, arm.xRot);
		// The rest rotation is undone first, so the arm ends up in the first-person rotation
		// whatever its own pose.
		var delta = firstPersonRotation(sample, selected).mul(restPose.conjugate());
		pose.translate(target.x, target.y, target.z); pose.mulPose(delta); pose.scale(.85F, .85F, .85F);
		// Shifts the arm so its palm point, not its pivot, lands on the target.
		pose.translate(-center.x, -center.y, -center.z);
	}

	private static float mix(float a, float b, float t) { return a + (b - a) * t; }

	private HisouReadyPose() {}
}
