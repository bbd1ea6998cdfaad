/*
 * Computes how far down the recorded broom mesh reaches for a given pose and bend, and picks the
 * bend or nose-down pitch that keeps it above the ground near the holder. Per-bend vertex sets,
 * loaded once from a bundled JSON file, are placed in the holder's root frame: they are offset to
 * the grip height, scaled, rotated by the animation's shaft rotation and hung from the palm.
 * select and strikePitch ray-cast the block surface, convert its depth into the same model units,
 * and hand it to fit or fitStrikePitch, which test bends or pitches against the deepest vertex. In
 * these units a larger y lies farther down.
 */
package com.syrevel.relics.client;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.world.entity.Avatar;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Pose-specific recorded-model collision for first-person shaft flex. */
public final class BroomGroundFlex {
    /**
     * Indexed by bend + 24, so bends -24 to 24 map to entries 0 to 48, each a list of x, y, z
     * vertices. The array is loaded during class initialization, so a missing or unreadable
     * resource makes the first use of the class fail.
     */
    private static final float[][][] BOUNDS = load();

    private static float[][][] load() {
        InputStream stream = BroomGroundFlex.class.getResourceAsStream("/assets/syrevel-relics/broom_flex_bounds.json");
        if (stream == null) {
            throw new IllegalStateException("Missing broom flex contact profiles");
        }
        try (var reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, float[][][].class);
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Deepest point of the rest motion sample with the shaft straight (bend 0) and no look yaw.
     */
    public static float idleLowest(float side) {
        return lowest(BroomHeavyMotion.sample(0.0f), side, 0);
    }

    /** Position of an item-origin point after the recorded bend descends and curves. */
    public static Vector3f tip(int bend) {
        // The bend angle is bend × 135/24 degrees, so bend 8 gives 45° and bend 24 gives 135°. The
        // item-origin point (8, -3, 8) is carried along a circular arc below the pivot height.
        // Bend 0 returns it unmoved, which also avoids dividing by a zero angle.
        float restY = 5.9983f;
        float pivot = 24.7f;
        float radius = pivot - restY;
        float theta = (float) Math.toRadians(bend * 135.0f / 24.0f);
        if (bend == 0) {
            return new Vector3f(8.0f, -3.0f, 8.0f);
        }

        float swingY = pivot - radius / theta * (float) Math.sin(theta);
        float swingZ = 8.0f - radius / theta * (1.0f - (float) Math.cos(theta));
        return new Vector3f(8.0f,
                swingY + (-3.0f - restY) * (float) Math.cos(theta),
                swingZ + (-3.0f - restY) * (float) Math.sin(theta));
    }

    /** Exact recorded shaft point at item-origin height, including bend and horizontal sweep. */
    static Vector3f shaftPoint(float sourceY, int bend) {
        // Points at or above the pivot stay straight. Below it, the shaft follows an arc whose
        // length equals the straight distance from the pivot, so the rest height 5.9983 lands at
        // the full angle; for example, bend 24 gives a radius of 18.7017 / 2.356 ≈ 7.94.
        float pivot = 24.7f;
        if (bend == 0 || sourceY >= pivot) {
            return new Vector3f(8.0f, sourceY, 8.0f);
        }
        float theta = (float) Math.toRadians(bend * 135.0f / 24.0f);
        float radius = (pivot - 5.9983f) / theta;
        float angle = (pivot - sourceY) / radius;
        return new Vector3f(8.0f,
                pivot - radius * (float) Math.sin(angle),
                8.0f - radius * (1.0f - (float) Math.cos(angle)));
    }

    /** Vanilla third-person palm position in the animated humanoid root frame. */
    public static Vector3f palm(float[] motion, float side) {
        // The arm offset is turned by three arm angles (mirrored by side), then a hand point in
        // the arm's local rotation is added. The sum is rotated by the root rotation about a pivot
        // 12 units up and raised by motion[13]. The result is in model units.
        Vector3f arm = new Vector3f(-5.0f * side, 2.0f, 0.0f)
                .rotateX(motion[1])
                .rotateY(motion[2] * side)
                .rotateZ(motion[3] * side);
        Quaternionf local = new Quaternionf().rotationZYX(motion[20] * side, motion[6] * side, motion[4]);
        return new Vector3f(-side, 10.0f, -2.0f)
                .rotate(local)
                .add(arm)
                .sub(0.0f, 12.0f, 0.0f)
                .rotate(BroomPlayerAnimation.rootRotation(motion, side))
                .add(0.0f, 12.0f + motion[13], 0.0f);
    }

    public static float lowest(float[] motion, float side, int bend) {
        return lowest(motion, side, bend, 0.0f);
    }

    /** Lowest recorded model-near vertex in the selected vanilla grip's coordinate frame. */
    public static float lowest(float[] motion, float side, int bend, float lookYaw) {
        // Takes the maximum rather than the minimum because a larger y is lower.
        float lowest = -Float.MAX_VALUE;
        Quaternionf rotation = BroomPlayerAnimation.shaftRotation(motion, side, lookYaw, bend);
        // pitch/roll pivot at the selected vanilla hand
        Vector3f palm = palm(motion, side);
        for (float[] vertex : BOUNDS[bend + 24]) {
            // Vertices are taken relative to grip height motion[14] on the shaft centre and
            // scaled, with y also stretched by motion[22]. They are then rotated and hung from the
            // palm.
            Vector3f point = new Vector3f(vertex[0] - 8.0f, vertex[1] - motion[14], vertex[2] - 8.0f)
                    .mul(BroomPlayerAnimation.MODEL_SCALE, BroomPlayerAnimation.MODEL_SCALE * motion[22], BroomPlayerAnimation.MODEL_SCALE)
                    .rotate(rotation)
                    .add(palm);
            lowest = Math.max(lowest, point.y());
        }
        return lowest;
    }

    /** Preferred bend if it clears the surface, else the first that does, else the one reaching least far. */
    public static int fit(float[] motion, float side, int preferred, float groundModelY) {
        return fit(motion, side, preferred, groundModelY, 0.0f);
    }

    public static int fit(float[] motion, float side, int preferred, float groundModelY, float lookYaw) {
        // The preferred bend wins when it clears. Otherwise bends 0 through 24 are tried in order
        // and the first that clears is returned, so a negative bend comes back only as the
        // preferred one. If none clears, the bend with the least reach wins, and ties keep the
        // earlier one.
        if (lowest(motion, side, preferred, lookYaw) <= groundModelY) {
            return preferred;
        }
        int best = preferred;
        float bestLowest = lowest(motion, side, best, lookYaw);
        for (int bend = 0; bend <= 24; bend++) {
            float candidate = lowest(motion, side, bend, lookYaw);
            if (candidate <= groundModelY) {
                return bend;
            }
            if (candidate < bestLowest) {
                best = bend;
                bestLowest = candidate;
            }
        }
        return best;
    }

    public static int select(Avatar holder, BroomPlayerAnimation.Sample pose, int preferred) {
        float[] motion = BroomPlayerAnimation.motionPose(pose);
        // The ray runs from 2 blocks above the holder's position to 8 below, stopping at block
        // collision shapes and ignoring fluids; no hit keeps the preferred bend.
        Vec3 top = holder.position().add(0.0, 2.0, 0.0);
        Vec3 bottom = holder.position().add(0.0, -8.0, 0.0);
        BlockHitResult ground = holder.level().clip(new ClipContext(
                top, bottom, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, holder));
        if (ground.getType() == HitResult.Type.MISS) {
            return preferred;
        }
        // Takes the depth of the hit below the holder plus 1.501 blocks, converts it to sixteenths
        // and subtracts a 0.6 margin. For example, ground 1 block below gives (1 + 1.501) × 16 −
        // 0.6 = 39.416.
        float groundY = (float) ((holder.getY() - ground.getLocation().y + 1.501) * 16.0) - 0.6f;
        return fit(motion, pose.side(), preferred, groundY, pose.lookYaw());
    }

    /** Unified overhead-strike pitch from the same local surface sampled for the arm swing. */
    static float strikePitch(Avatar holder, BroomPlayerAnimation.Sample sample, float[] pose, int bend,
            float deltaTick) {
        float fallback = pose[15];
        // Only pose[0] values from 12 (13 at charge 4 or more) up to below 23 are adjusted; all
        // others keep the animation's own pitch in pose[15].
        if (pose[0] < (sample.charge() >= 4 ? 13 : 12) || pose[0] >= 23) {
            return fallback;
        }
        double lookRadians = Math.toRadians(holder.getViewYRot(deltaTick));
        // Samples the ground ahead along the view yaw, 1.8 blocks plus 0.2 per charge level
        // (charge 3 reaches 2.4), casting from 1.5 above that point to 3 below it.
        double reach = 1.8 + sample.charge() * 0.2;
        Vec3 horizontal = holder.position().add(
                -Math.sin(lookRadians) * reach,
                0.0,
                Math.cos(lookRadians) * reach);
        BlockHitResult ground = holder.level().clip(new ClipContext(
                horizontal.add(0.0, 1.5, 0.0),
                horizontal.add(0.0, -3.0, 0.0),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                holder));
        if (ground.getType() != HitResult.Type.BLOCK) {
            return fallback;
        }
        float groundY = (float) ((holder.getY() - ground.getLocation().y + 1.501) * 16.0) - 0.4f;
        // Smoothstep weight: full correction up to pose[0] 19, half at 21 and none at 23, so the
        // pitch eases back to the animation's value before the window ends.
        float raw = Math.clamp((23.0f - pose[0]) / 4.0f, 0.0f, 1.0f);
        float brake = raw * raw * (3.0f - 2.0f * raw);
        return fallback + (fitStrikePitch(pose, sample.side(), bend, groundY) - fallback) * brake;
    }

    /** Single-pose inverse of the strike priority: the highest safe nose-down pitch. */
    static float fitStrikePitch(float[] pose, float side, int bend, float groundY) {
        // The level pitch is -90 or 270, depending on which side of 180 pose[15] sits; a pitch
        // already at or below that level needs no search.
        float horizontal = pose[15] > 180.0f ? 270.0f : -90.0f;
        float steep = pose[15];
        if (steep <= horizontal) {
            return steep;
        }
        Vector3f pivot = shaftPoint(pose[14], bend);
        float palmY = palm(pose, side).y;
        if (strikeBottom(pose, side, bend, pivot, palmY, steep) <= groundY) {
            return steep;
        }
        // Bisection keeps horizontal on the clearing side and steep on the colliding side. Eight
        // halvings narrow a 90° span to about 0.35°, and the clearing bound is returned.
        for (int step = 0; step < 8; step++) {
            float middle = (horizontal + steep) * 0.5f;
            if (strikeBottom(pose, side, bend, pivot, palmY, middle) > groundY) {
                steep = middle;
            } else {
                horizontal = middle;
            }
        }
        return horizontal;
    }

    /**
     * Only the y component is needed. Each vertex, relative to the grip pivot, is rolled (roll
     * mirrored by side, plus 180°), has its y stretched by pose[22], and is then pitched. The
     * deepest scaled result hung from the palm height is returned.
     */
    private static float strikeBottom(float[] pose, float side, int bend, Vector3f pivot, float palmY, float pitch) {
        float roll = (float) Math.toRadians(pose[17] * side + 180.0f);
        float pitchRadians = (float) Math.toRadians(pitch);
        float sinRoll = (float) Math.sin(roll);
        float cosRoll = (float) Math.cos(roll);
        float sinPitch = (float) Math.sin(pitchRadians);
        float cosPitch = (float) Math.cos(pitchRadians);
        float bottom = -Float.MAX_VALUE;
        for (float[] vertex : BOUNDS[bend + 24]) {
            float dx = vertex[0] - pivot.x;
            float dy = vertex[1] - pivot.y;
            float dz = vertex[2] - pivot.z;
            float rolledY = dx * sinRoll + dy * pose[22] * cosRoll;
            float pitchedY = rolledY * cosPitch - dz * sinPitch;
            bottom = Math.max(bottom, palmY + pitchedY * BroomPlayerAnimation.MODEL_SCALE);
        }
        return bottom;
    }
}
