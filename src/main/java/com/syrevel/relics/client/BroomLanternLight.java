/*
 * Keeps, for each entity, the world position where its held lantern was last drawn, in a main-hand
 * slot 0 and off-hand slot 1. capture transforms LIGHT_CENTER through the current pose, adds the
 * camera position, and stores the point with the game tick; position returns it while it is under
 * 4 ticks old and otherwise falls back to a point inside the entity.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.WeakHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** remembers where each entity's held broom lantern was last rendered, per hand,
 * so its dynamic light can be placed there */
public final class BroomLanternLight {

    /**
     * world point and the game tick it was captured on.
     */
    private record Position(Vec3 point, long tick) {}

    /**
     * weak keys let entries go once their entity is no longer referenced elsewhere.
     */
    private static final WeakHashMap<Entity, Position[]> POSITIONS = new WeakHashMap<>();

    /** records the lantern's world position in the owner's main- or off-hand slot */
    public static void capture(BroomLantern.Snapshot s, PoseStack pose) {
        var minecraft = Minecraft.getInstance();
        var entity = s.lightOwner();
        if (entity == null || minecraft.level == null || entity.level() != minecraft.level
                || GoheiShaderCompat.isShadowPass()) {
            return;
        }
        boolean skinnedFirstPerson = s.mode() == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || s.mode() == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND;
        boolean inHand = skinnedFirstPerson
                || s.mode() == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || s.mode() == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
        // besides the four hand modes only NONE is recorded.
        if (!inHand && s.mode() != ItemDisplayContext.NONE) {
            return;
        }
        // for the local player only the view matching the current camera counts
        if (inHand && entity == minecraft.player
                && skinnedFirstPerson != minecraft.options.getCameraType().isFirstPerson()) {
            return;
        }
        Camera camera = minecraft.gameRenderer.getMainCamera();
        var transform = new Matrix4f(pose.last().pose());
        // camera-space hands leave the camera rotation and model-view out of the pose, so they are
        // multiplied back in to get a camera-relative offset.
        if (skinnedFirstPerson && GoheiShaderCompat.usesCameraSpaceHands()) {
            transform = new Matrix4f()
                    .rotation(camera.rotation())
                    .mul(RenderSystem.getModelViewStack())
                    .mul(transform);
        }
        var local = BroomLantern.LIGHT_CENTER;
        var relative = transform.transformPosition(new Vector3f((float) local.x, (float) local.y, (float) local.z));
        // the transformed point is treated as relative to the camera, so adding the camera
        // position gives a world position.
        var point = camera.position().add(relative.x, relative.y, relative.z);
        // points that are not finite or more than 10 blocks from the entity are discarded.
        if (!Double.isFinite(point.lengthSqr()) || point.distanceToSqr(entity.position()) > 100.0) {
            return;
        }
        boolean left = s.mode() == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || s.mode() == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
        // non-living entities always use slot 0; otherwise a left-hand draw is the main hand only
        // for left-handed entities, so a right-handed player's left-hand lantern goes to slot 1.
        boolean mainHand = !(entity instanceof LivingEntity living)
                || left == (living.getMainArm() == HumanoidArm.LEFT);
        POSITIONS.computeIfAbsent(entity, ignored -> new Position[2])[mainHand ? 0 : 1] =
                new Position(point, minecraft.level.getGameTime());
    }

    public static Vec3 position(Entity entity, int hand) {
        var positions = POSITIONS.get(entity);
        var captured = positions == null ? null : positions[hand];
        // a capture counts as fresh within 3 ticks of the current time in either direction.
        if (captured != null && Math.abs(entity.level().getGameTime() - captured.tick) < 4) {
            return captured.point;
        }
        // fallback at 55% of the entity's bounding box height above its feet.
        return entity.position().add(0, entity.getBbHeight() * 0.55, 0);
    }

    private BroomLanternLight() {}
}
