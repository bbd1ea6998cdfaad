/*
 * Positions the held broom mesh relative to the animated player for third- and first-person
 * rendering. selectedBend reads a bend back from the item model id, and resolve writes one onto a
 * copy of the stack, so the chosen bend decides which flex mesh is drawn. Grip points come from
 * BroomGroundFlex.shaftPoint, and alignModel rotates and scales the pose so the primary grip on
 * the mesh sits at the current origin. thirdPerson puts that origin at the model arm's palm.
 * firstPerson builds camera-space anchors through cameraGrip, submits the broom, then draws the
 * primary hand and, when the support weight allows, the second hand.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.SyrevelRelics;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Places the held broom model in the animated player arm frames. */
public final class BroomHeavyGrip {
    // item scale for the first-person broom
    private static final float FIRST_PERSON_SCALE = 1.4285715f;
    // distance along the shaft between the primary and the support grip
    private static final float HAND_SPACING = 3.25f;

    /**
     * The ItemStackRenderState given to resolve must implement this interface, or the cast there
     * throws.
     */
    public interface Access {
        void broom$clearDisplayTransform();
    }

    private static final String FLEX_PREFIX = "magic_broom_flex_";

    /** Reads the bend from the item model id, falling back to the holder's animation. */
    public static int selectedBend(ItemStack stack, LivingEntity holder) {
        // For example, "magic_broom_flex_30" gives 6 and the combat model gives 0, with parsed
        // values clamped to -24..24. No model, another namespace or an unparsable suffix falls
        // back to the holder's animation bend.
        Identifier model = stack.get(DataComponents.ITEM_MODEL);
        if (model != null && model.getNamespace().equals("syrevel-relics")) {
            String path = model.getPath();
            if (path.equals("magic_broom_combat")) {
                return 0;
            }
            if (path.startsWith(FLEX_PREFIX)) {
                try {
                    return Math.clamp(Integer.parseInt(path.substring(FLEX_PREFIX.length())) - 24, -24, 24);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return BroomPlayerAnimation.bendIndex(holder);
    }

    /**
     * Resolves the broom mesh for the given bend on a copy of the stack and clears
     * its display transform.
     */
    public static void resolve(ItemStackRenderState target, ItemStack stack, LivingEntity holder,
            ItemDisplayContext display, int bend) {
        // The copy keeps the model swap off the real stack. Bend -5 selects magic_broom_flex_19,
        // the inverse of what selectedBend parses.
        ItemStack visible = stack.copy();
        Identifier model = bend == 0
                ? SyrevelRelics.id("magic_broom_combat")
                : SyrevelRelics.id(FLEX_PREFIX + (bend + 24));
        visible.set(DataComponents.ITEM_MODEL, model);
        Minecraft.getInstance().getItemModelResolver().updateForLiving(target, visible, display, holder);
        ((Access) target).broom$clearDisplayTransform();
    }

    static Vector3f palm(ModelPart arm, float side) {
        // The palm point in the arm's own frame is scaled by the part's scale, turned by its Euler
        // angles and moved to its pivot, in model units that thirdPerson divides by 16.
        return new Vector3f(-side * arm.xScale, 10.0f * arm.yScale, -2.0f * arm.zScale)
                .rotate(new Quaternionf().rotationZYX(arm.zRot, arm.yRot, arm.xRot))
                .add(arm.x, arm.y, arm.z);
    }

    /** The support grip sits 3.25 units below the primary grip, no lower than 6.4. */
    private static Vector3f gripPoint(float[] motion, int bend, boolean support) {
        // For example, a primary grip at 12 puts the support at 8.75, while a primary grip at 8
        // would give 4.75 and is raised to 6.4.
        float sourceY = support ? Math.max(6.4f, motion[14] - HAND_SPACING) : motion[14];
        return BroomGroundFlex.shaftPoint(sourceY, bend);
    }

    /** Single hand-to-hand vector in the selected recorded bend's shaft frame. */
    static Vector3f betweenHands(float[] motion, int bend, float spacingScale) {
        Vector3f supportLocal = gripPoint(motion, bend, true);
        Vector3f primaryLocal = gripPoint(motion, bend, false);
        // The y component is also stretched by motion[22], as alignModel does for the mesh.
        return supportLocal.sub(primaryLocal)
                .mul(spacingScale, spacingScale * motion[22], spacingScale);
    }

    /** Shaft rotation relative to the animated body root. */
    static Quaternionf relativeRotation(float[] motion, BroomPlayerAnimation.Sample pose) {
        // Multiplying by the inverted root expresses the shaft in the body root's frame, which
        // thirdPerson relies on after applying the model root transform.
        Quaternionf bodyRoot = BroomPlayerAnimation.rootRotation(motion, pose.side());
        Quaternionf brooms = shaftRotation(motion, pose, pose.side(), pose.lookYaw());
        return bodyRoot.invert().mul(brooms);
    }

    private static Quaternionf shaftRotation(float[] motion, BroomPlayerAnimation.Sample pose, float side,
            float lookYaw) {
        // From charge 4 the animation's bend-aware rotation is used. Below that, the shaft is
        // built from the yaw, pitch motion[15] and roll motion[17] mirrored by side, all in
        // degrees, with the roll offset by 180°.
        if (pose.charge() >= 4) {
            return BroomPlayerAnimation.shaftRotation(motion, side, lookYaw, pose.bend());
        }
        float radians = (float) Math.PI / 180.0f;
        return new Quaternionf().rotationYXZ(
                lookYaw * radians,
                motion[15] * radians,
                (float) Math.PI + motion[17] * side * radians);
    }

    /** Shifts the point so the midpoint between both hands moves toward zero along the axis. */
    static Vector3f centerPalm(Vector3f point, Vector3f shaft, Vector3f rightAxis, float support) {
        // The correction is the axis component of the midpoint between point and point + shaft.
        // For example, point x 0.3 and shaft x -0.2 give 0.2; with support 1 the point moves to
        // 0.1, putting the midpoint at 0. Support 0 leaves the point unchanged, and the point is
        // changed in place and returned.
        float correction = point.dot(rightAxis) + 0.5f * shaft.dot(rightAxis);
        return point.fma(-correction * support, rightAxis);
    }

    /**
     * Primary and support hand positions in camera space, plus the broom's orientation there.
     */
    record CameraGrip(Vector3f primary, Vector3f secondary, Quaternionf rotation) {
    }

    /** Single owner for first-person primary/support anchors and their broom frame. */
    static CameraGrip cameraGrip(float[] motion, BroomPlayerAnimation.Sample pose) {
        float charge = pose.charge();
        float side = pose.side();
        float front = motion[19];

        // As front goes from 0 to 1, x moves inward from 0.46 to 0.14 (mirrored by side). y and z
        // follow motion[4], and y also drops with motion[13].
        Vector3f primary = new Vector3f(side * (0.46f - 0.32f * front),
                -0.34f - (float) Math.cos(motion[4]) * 0.30f - motion[13] * 0.045f,
                -0.63f + (float) Math.sin(motion[4]) * 0.24f);
        // Uses the mirrored side and zero look yaw, then turns the result 180° about z.
        Quaternionf broom = new Quaternionf()
                .rotationZ((float) Math.PI)
                .mul(shaftRotation(motion, pose, -side, 0.0f));
        // hand-to-hand vector evaluated in the animated shaft frame
        Vector3f handToHand = betweenHands(motion, pose.bend(), 1.0f / 11.2f).rotate(broom);
        // The midpoint of both hands is pulled toward the centre line only below charge 4.
        if (charge < 4) {
            // moves primary in place
            centerPalm(primary, handToHand,
                    new Vector3f(1.0f, 0.0f, 0.0f), front);
        }
        // handToHand is changed in place and becomes the support anchor.
        Vector3f support = handToHand.add(primary);
        return new CameraGrip(primary, support, broom);
    }

    private static void alignModel(PoseStack pose, Quaternionf rotation, float[] motion, int bend, float itemScale) {
        // Move the primary grip point on the shaft to the origin.
        Vector3f palm = gripPoint(motion, bend, false).sub(8.0f, 8.0f, 8.0f);
        // Flex meshes are scaled up by 1/0.65 relative to the combat mesh, while the translation
        // is multiplied back by 0.65, so the grip point still lands at the origin.
        float captureScale = bend == 0 ? 1.0f : 0.65f;
        // The order is rotation, then scale, then translation, so the translation runs in the
        // rotated, scaled model space and the grip ends at the caller's origin.
        pose.mulPose(rotation);
        pose.scale(itemScale / captureScale,
                itemScale * motion[22] / captureScale,
                itemScale / captureScale);
        pose.translate(-palm.x * captureScale / 16.0f,
                -palm.y * captureScale / 16.0f,
                -palm.z * captureScale / 16.0f);
    }

    public static void thirdPerson(PoseStack pose, HumanoidModel<?> model, BroomPlayerAnimation.Sample sample) {
        float[] motion = BroomPlayerAnimation.motionPose(sample);
        // A positive side selects the right arm.
        ModelPart arm = sample.side() > 0.0f ? model.rightArm : model.leftArm;
        Vector3f palm = palm(arm, sample.side());
        // After the root transform, the palm offset is converted from model units to blocks.
        model.root().translateAndRotate(pose);
        pose.translate(palm.x / 16.0f, palm.y / 16.0f, palm.z / 16.0f);
        alignModel(pose, relativeRotation(motion, sample), motion, sample.bend(), BroomPlayerAnimation.MODEL_SCALE);
    }

    public static void firstPerson(AbstractClientPlayer player, ItemStack stack, PoseStack pose,
            SubmitNodeCollector collector, int light, BroomPlayerAnimation.Sample sample) {
        float[] motion = BroomPlayerAnimation.motionPose(sample);
        boolean rightPrimary = sample.side() > 0.0f;
        ItemDisplayContext display = rightPrimary
                ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                : ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
        ItemStackRenderState target = new ItemStackRenderState();
        resolve(target, stack, player, display, sample.bend());

        CameraGrip grip = cameraGrip(motion, sample);
        Vector3f primary = grip.primary();

        // Push and pop confine the broom's transform, so the hands are drawn in the unmodified
        // camera frame.
        pose.pushPose();
        pose.translate(primary.x, primary.y, primary.z);
        alignModel(pose, grip.rotation(), motion, sample.bend(), FIRST_PERSON_SCALE);
        target.submit(pose, collector, light, OverlayTexture.NO_OVERLAY, 0);
        pose.popPose();
        // An invisible player still shows the broom but no hands.
        if (player.isInvisible()) {
            return;
        }
        HisouSlamAnimation.hand(player, pose, collector, light, rightPrimary, primary);
        float support = motion[19];
        // The support hand appears when motion[19] exceeds 0.5, or exceeds 0.02 with an empty
        // offhand. It slides from a rest point beside the body toward the support grip as the
        // weight rises.
        if (support > 0.5f || support > 0.02f && player.getOffhandItem().isEmpty()) {
            Vector3f localSupport = new Vector3f(-sample.side() * 0.54f, -0.85f, -0.53f);
            HisouSlamAnimation.hand(player, pose, collector, light, !rightPrimary,
                    localSupport.lerp(grip.secondary(), support));
        }
    }

    private BroomHeavyGrip() {
    }
}
