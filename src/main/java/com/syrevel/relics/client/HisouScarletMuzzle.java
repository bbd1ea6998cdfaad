/*
 * Finds where the first-person charge orb appears in the world so that the local player's
 * projectiles can be shifted to start there. capture rebuilds the hand's model transform, projects
 * the orb center through a hand projection and unprojects that clip point through the world
 * projection. The result is kept in static fields. offset later returns it as a correction to a
 * transmitted origin, but only for the same player and only within 4 blocks.
 */
package com.syrevel.relics.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Projection;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector4f;

/**
 * Projects the first-person orb origin through the hand transform into world space, so that
 * projectile emission can be offset towards it.
 */
public final class HisouScarletMuzzle {
    /** Projection matching the first-person hand render. */
    private static final Projection HAND_PROJECTION = new Projection();
    /**
     * Holds the last captured emission point, relative to the world, and is null whenever the
     * latest capture bailed out; caster is the id of the player it belongs to.
     */
    private static Vec3 origin;
    private static int caster = -1;

    public static void capture(CameraRenderState camera, Matrix4fc worldProjection,
            Matrix4fc cameraOrientation, float partialTick) {
        origin = null;
        var client = Minecraft.getInstance();
        var player = client.player;
        if (player == null || client.getCameraEntity() != player || !client.options.getCameraType()
                .isFirstPerson() || client.options.hideGui || camera.isPanoramicMode
                || player.isSleeping() || player.isSpectator()) return;
        var pose = HisouReadyPose.sample(player, partialTick);
        if (pose == null || pose.age() < 3.0f) return;

        var model = new PoseStack();
        model.mulPose(cameraOrientation);
        // Subtracting the lagging bob angles gives the hand sway, and a tenth of it is applied, so
        // a 20° gap tilts the model by 2°.
        float pitch = player.getViewXRot(partialTick)
                - Mth.lerp(partialTick, player.xBobO, player.xBob);
        float yaw = player.getViewYRot(partialTick)
                - Mth.lerp(partialTick, player.yBobO, player.yBob);
        model.mulPose(Axis.XP.rotationDegrees(pitch * 0.1f));
        model.mulPose(Axis.YP.rotationDegrees(yaw * 0.1f));
        HisouScarletScreenShake.applyHand(model);
        boolean mainHand = pose.hand() == InteractionHand.MAIN_HAND;
        boolean rightArm = player.getMainArm() == HumanoidArm.RIGHT;
        // True means the held hand is drawn on the right: either the main hand with a right main
        // arm, or the off hand with a left main arm.
        HisouReadyPose.firstPersonTransform(model, pose, mainHand == rightArm);
        model.translate(-.5, -.5, -.5);

        var window = client.getWindow();
        HAND_PROJECTION.setupPerspective(.05f, 100.0f, camera.hudFov, window.getWidth(),
                window.getHeight());
        // worldProjection times viewRotationMatrix carries no translation, so the unprojected
        // point is camera-relative and camera.pos is added afterwards.
        var sampledOrigin = projectOrb(model.last().pose(), HAND_PROJECTION.getMatrix(new Matrix4f()),
                new Matrix4f(worldProjection).mul(camera.viewRotationMatrix),
                HisouScarletOrb.radius(pose.age() - 3.0f));
        if (sampledOrigin == null) return;
        origin = camera.pos.add(sampledOrigin);
        caster = player.getId();
    }
    static Vec3 projectOrb(Matrix4fc handModel, Matrix4fc handProjection,
            Matrix4fc worldViewProjection, double currentRadius) {
        var center = HisouScarletOrb.center(handModel, currentRadius);
        var handClip = handProjection.transform(handModel.transform(
                new Vector4f((float) center.x, (float) center.y, (float) center.z, 1.0f)));
        // A clip w of .05 or less puts the orb at or behind the hand near plane, so there is no
        // usable point.
        if (handClip.w <= .05f) return null;
        // The same clip coordinates run back through the inverse world view-projection give the
        // point that shows at the orb's screen position and depth under the world FOV instead of
        // the hand FOV.
        var world = new Matrix4f(worldViewProjection).invert().transform(handClip);
        return world.w <= 0 || !world.isFinite()
                ? null : new Vec3(world.x / world.w, world.y / world.w, world.z / world.w);
    }
    public static Vec3 offset(int sourceId, Vec3 transmittedOrigin) {
        // For example, a gap of (3, 0, 2) has squared length 13 and is returned, while (4, 0, 1)
        // at 17 gives zero.
        return sourceId == caster && origin != null
                ? origin.subtract(transmittedOrigin).lengthSqr() <= 16.0
                ? origin.subtract(transmittedOrigin) : Vec3.ZERO : Vec3.ZERO;
    }
    private HisouScarletMuzzle() {
    }
}
