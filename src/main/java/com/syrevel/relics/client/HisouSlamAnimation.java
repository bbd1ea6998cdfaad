/*
 * Poses a slam from one sample: arms and body on the humanoid model, the item in third person, and
 * the item and both hands in first person. Each public method first turns the sample's age and
 * release age into a pose through HisouSlamRules.pose. Each one places the lead hand at the pose's
 * grip point. It then places the other hand a fixed distance further along the handle, tilted by
 * the pose angle. Model offsets are in pixel units, and the PoseStack paths divide them by 16 to
 * get block units.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.skill.HisouSlamRules;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client-side transforms for the {@code hisou} slam: arm pose, third-person item transform
 * and first-person item and hands. Everything derives from one {@link HisouSlamRules.Pose}.
 */
public final class HisouSlamAnimation {
	private HisouSlamAnimation() {
	}

	public static void apply(HumanoidModel<?> model, HumanoidRenderState state, HisouSlamClient.Sample sample) {
		HisouSlamRules.Pose pose = HisouSlamRules.pose(sample.age(), sample.releaseAge());
		boolean main = sample.hand() == InteractionHand.MAIN_HAND;
		// Gives the screen side of the hand holding the sword. The main hand of a right-handed
		// player is on the right, and an off hand with a left main arm is also on the right, since
		// false == false is true.
		boolean right = main == (state.mainArm == HumanoidArm.RIGHT);

		ModelPart lead = right ? model.rightArm : model.leftArm;
		ModelPart other = right ? model.leftArm : model.rightArm;
		Vector3f primary = new Vector3f(right ? -0.2F : 0.2F, pose.gripY(), pose.gripZ());
		// The second grip is 3.772 units up the handle from the first, tilted by the pose angle
		// about X, so both hands follow the swing.
		Vector3f secondary = new Vector3f(0.0F, 3.772F, 0.0F).rotateX((float) Math.toRadians(pose.angle())).add(primary);
		// The rotated offset has x 0, so after the add x equals the lead's x. It is then mirrored
		// so that each palm stays on its own side of centre.
		secondary.x = right ? 0.2F : -0.2F;
		palm(lead, primary, right ? -1.0F : 1.0F);
		palm(other, secondary, right ? 1.0F : -1.0F);

		// The lean is 0.12 plus 0.12 times smooth((age - 4) / 4), whose input is 0 at age 4 and 1
		// at age 8. The whole lean is scaled by the pose weight.
		model.body.xRot = (0.12F + 0.12F * (float) HisouSlamRules.smooth((sample.age() - 4.0F) / 4.0)) * pose.weight();
	}

	/**
	 * Aims an arm from its pivot at a grip point and stretches it to reach. The caller's side sign
	 * selects which side the rest direction leans to.
	 */
	private static void palm(ModelPart arm, Vector3f grip, float side) {
		Vector3f target = new Vector3f(grip).sub(arm.x, arm.y, arm.z);
		// Chooses y so that the rest vector (side, y, -2) has the target's length, because side² +
		// 2² = 5. For a target of length 10, y = √95 ≈ 9.75. The floor at 1 keeps the root real
		// for close targets.
		float y = (float) Math.sqrt(Math.max(1.0F, target.lengthSquared() - 5.0F));
		arm.yScale = y / 10.0F;
		// The shortest rotation from the rest direction to the target direction is decomposed as
		// ZYX Euler angles into the part's three rotation fields.
		Quaternionf rotation = new Quaternionf().rotationTo(new Vector3f(side, y, -2.0F).normalize(),
				target.normalize());
		Vector3f angles = rotation.getEulerAnglesZYX(new Vector3f());
		arm.xRot = angles.x;
		arm.yRot = angles.y;
		arm.zRot = angles.z;
	}

	/**
	 * Third-person item transform: moves to the grip point, tilts by the pose angle and
	 * scales the item down.
	 */
	public static void thirdPerson(PoseStack poseStack, HisouSlamClient.Sample sample) {
		HisouSlamRules.Pose pose = HisouSlamRules.pose(sample.age(), sample.releaseAge());
		poseStack.translate(0.0F, pose.gripY() / 16.0F, pose.gripZ() / 16.0F);
		poseStack.mulPose(Axis.XP.rotationDegrees(pose.angle()));
		poseStack.scale(0.82F, 0.82F, 0.82F);
		// This shift runs after the scale, so it moves 0.7375 × 0.82 ≈ 0.60 blocks in the outer
		// frame.
		poseStack.translate(0.0, 0.7375, 0.0);
	}

	/**
	 * Draws the held item and then both bare hands at view-space grip points. Each is inside its
	 * own push and pop so that no transform leaks between them.
	 */
	public static void firstPerson(ItemInHandRenderer renderer, AbstractClientPlayer player,
			HisouSlamClient.Sample sample, ItemStack stack, PoseStack poseStack,
			net.minecraft.client.renderer.SubmitNodeCollector collector, int light) {
		HisouSlamRules.Pose pose = HisouSlamRules.pose(sample.age(), sample.releaseAge());
		// Negates the pose angle and adds a half turn about Z for the first-person view.
		Quaternionf rotation = new Quaternionf()
				.rotationX((float) Math.toRadians(-pose.angle()))
				.rotateZ(Mth.PI);
		// The grip height is converted to blocks and damped by 0.55. For a gripY of 16, y = -0.17
		// - 0.55 = -0.72.
		Vector3f primary = new Vector3f(0.0F, -0.17F - pose.gripY() / 16.0F * 0.55F, -0.9F);
		// The other hand sits 0.17825 along the rotated handle from the lead grip.
		Vector3f secondary = rotation.transform(new Vector3f(0.0F, 0.17825F, 0.0F)).add(primary);

		poseStack.pushPose();
		poseStack.translate(primary.x, primary.y, primary.z);
		poseStack.mulPose(rotation);
		poseStack.scale(0.62F, 0.62F, 0.62F);
		poseStack.translate(0.0, 0.7375, 0.0);
		boolean main = sample.hand() == InteractionHand.MAIN_HAND;
		boolean right = main == (player.getMainArm() == HumanoidArm.RIGHT);
		renderer.renderItem(player, stack,
				right ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
				poseStack, collector, light);
		poseStack.popPose();
		// An invisible player still shows the item but no hands.
		if (player.isInvisible()) {
			return;
		}
		hand(player, poseStack, collector, light, right, primary);
		hand(player, poseStack, collector, light, !right, secondary);
	}

	/**
	 * Renders one arm so that its rest palm point lands on the target and the arm points from a
	 * fixed shoulder toward it. Nothing is drawn if the player's renderer is not an
	 * AvatarRenderer.
	 */
	static void hand(AbstractClientPlayer player, PoseStack poseStack, net.minecraft.client.renderer.SubmitNodeCollector collector,
			int light, boolean right, Vector3f target) {
		@SuppressWarnings({"rawtypes", "unchecked"})
		final EntityRenderer<? super AbstractClientPlayer, ?> renderer = Minecraft.getInstance()
				.getEntityRenderDispatcher().getRenderer(player);
		if (!(renderer instanceof AvatarRenderer<?> avatar)) {
			return;
		}
		float side = right ? -1.0F : 1.0F;
		// The rest direction is tipped 0.1 rad outward about Z, with the sign set by the side.
		Vector3f relativeTarget = new Vector3f(side, 10.0F, -2.0F).rotateZ(right ? 0.1F : -0.1F);
		// The palm position in the arm's own frame, in block units. The last translate below
		// subtracts it so that this point ends up on the target.
		Vector3f restPalm = new Vector3f(relativeTarget).add(right ? -5.0F : 5.0F, 2.0F, 0.0F).div(16.0F);
		Vector3f shoulder = new Vector3f(right ? 0.48F : -0.48F, -0.66F, 0.12F);
		// Rotates the rest direction onto the line from the shoulder to the target.
		Quaternionf rotate = new Quaternionf().rotationTo(new Vector3f(relativeTarget).normalize(),
				new Vector3f(target).sub(shoulder).normalize());
		poseStack.pushPose();
		// The order matters: move to the target, rotate, scale, then pull the palm back to the
		// origin, so the rotation and scale pivot on the palm.
		poseStack.translate(target.x, target.y, target.z);
		poseStack.mulPose(rotate);
		poseStack.scale(0.85F, 0.85F, 0.85F);
		poseStack.translate(-restPalm.x, -restPalm.y, -restPalm.z);
		net.minecraft.resources.Identifier skin = player.getSkin().body().texturePath();
		if (right) {
			avatar.renderRightHand(poseStack, collector, light, skin, player.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE));
		} else {
			avatar.renderLeftHand(poseStack, collector, light, skin, player.isModelPartShown(PlayerModelPart.LEFT_SLEEVE));
		}
		poseStack.popPose();
	}
}
