/*
 * Client-side driver that turns broom move messages into player-model poses. receive records each
 * entity's move, charge and start tick in weak per-entity maps. capture turns that record into a
 * Sample for the current partial tick, or null when no broom pose applies. motionPose and ridePose
 * expand a Sample into a keyframe array of joint angles. apply and locomotion blend those values
 * into a HumanoidModel that already holds its regular pose, because each blend starts from the
 * part's current rotation; shaftRotation, heavyWrist and gripY give the held broom a matching
 * orientation.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.entity.RideableBroomEntity;
import com.syrevel.relics.item.MagicBroomItem;
import com.syrevel.relics.skill.BroomCombat;
import com.syrevel.relics.skill.BroomDash;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Server-confirmed broom attack → player-model keyframe presentation. */
public final class BroomPlayerAnimation {
    /**
     * Accessor pair for a pose Sample and a sprint flag; locomotion reads the sprint flag only
     * from a render state that implements this, so any other state gets no sprint boost.
     */
    public interface Access {
        Sample broom$getPose();
        void broom$setPose(Sample pose);
        boolean broom$isSprinting();
        void broom$setSprinting(boolean sprinting);
    }

    /** Held-item pose plus combat age and the head yaw relative to the body. */
    public record Sample(int move, int charge, float age, float side, float lookYaw, int bend,
                         float[] transition, float ridePitch, boolean entityRide,
                         float strikePitch) {
        /**
         * The shorter constructors fill trailing fields with defaults: strikePitch NaN (no
         * override in motionPose), entityRide false, ridePitch 0, transition null, lookYaw and
         * bend 0.
         */
        public Sample(int move, int charge, float age, float side, float lookYaw, int bend,
                      float[] transition, float ridePitch, boolean entityRide) {
            this(move, charge, age, side, lookYaw, bend, transition, ridePitch, entityRide,
                    Float.NaN);
        }

        public Sample(int move, int charge, float age, float side, float lookYaw, int bend,
                      float[] transition, float ridePitch) {
            this(move, charge, age, side, lookYaw, bend, transition, ridePitch, false);
        }

        public Sample(int move, int charge, float age, float side, float lookYaw, int bend,
                      float[] transition) {
            this(move, charge, age, side, lookYaw, bend, transition, 0);
        }

        public Sample(int move, int charge, float age, float side, float lookYaw, int bend) {
            this(move, charge, age, side, lookYaw, bend, null);
        }

        /**
         * Minimal form used for idle and expired samples; e.g. new Sample(0, 0, 0f, 1f) is the
         * right-handed rest hold with no look yaw, bend or transition.
         */
        public Sample(int move, int charge, float age, float side) {
            this(move, charge, age, side, 0, 0);
        }
    }

    /**
     * started is the tick the move's age counts from and refreshed is the tick of the latest
     * message; only the held moves 6 and 14 read refreshed to decide expiry.
     */
    private record Motion(int move, int charge, double started, double refreshed) {}

    /**
     * Weak keys let an entry vanish once nothing else holds the entity, without an explicit
     * removal.
     */
    private static final Map<Entity, Motion> MOTIONS = new WeakHashMap<>();
    /**
     * Pose of the previous light combo move at the moment a new one replaced it; motionPose eases
     * from it during the first 3 ticks.
     */
    private static final Map<Entity, float[]> TRANSITIONS = new WeakHashMap<>();
    /**
     * Glow stage per entity, kept within 0 to 4 by glow.
     */
    private static final Map<Entity, Integer> GLOW = new WeakHashMap<>();
    private static final Map<Entity, Boolean> MAGIC = new WeakHashMap<>();

    /**
     * Scales the broom tip offset in shaftRotation and the between-hands gap in the heavy grip.
     */
    public static final float MODEL_SCALE = 1.8571428f;

    /**
     * Entities that were never flagged read as false.
     */
    public static boolean magicGlow(Entity entity) {
        return MAGIC.getOrDefault(entity, false);
    }

    /**
     * Ignored when no level is loaded or the id finds no entity, since the pattern match fails on
     * null; e.g. stages 7 is stored as 4 and -1 as 0.
     */
    public static void glow(int entity, int stages, boolean magic) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) return;
        if (client.level.getEntity(entity) instanceof Entity e) {
            GLOW.put(e, Math.clamp(stages, 0, 4));
            MAGIC.put(e, magic);
        }
    }

    /**
     * The stored stage is raised to the current charge while a player's heavy move (5 or 7) plays;
     * e.g. stored 1 with a charge-3 heavy sample yields 3. The pose is sampled at the current
     * frame's partial tick.
     */
    public static int glowStages(LivingEntity holder) {
        int stages = GLOW.getOrDefault(holder, 0);
        if (holder instanceof Avatar player) {
            Minecraft client = Minecraft.getInstance();
            Sample sample = capture(player,
                    client.getDeltaTracker().getGameTimeDeltaPartialTick(false));
            if (sample != null && heavy(sample)) stages = Math.max(stages, sample.charge);
        }
        return stages;
    }

    /**
     * Resets all four maps and BroomAura together, so no stale motion, transition or glow
     * survives.
     */
    public static void clear() {
        MOTIONS.clear();
        TRANSITIONS.clear();
        GLOW.clear();
        MAGIC.clear();
        BroomAura.clear();
    }

    /**
     * BroomDash.clientMotion sees every message, including move 0, before local tracking changes.
     * Move 0 ends the current motion and its transition.
     */
    public static void receive(int entityId, int move, int charge) {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) return;
        Entity entity = client.level.getEntity(entityId);
        if (entity == null) return;
        BroomDash.clientMotion(entity, move, charge);
        if (move == 0) {
            MOTIONS.remove(entity);
            TRANSITIONS.remove(entity);
            return;
        }

        // Times are stored in whole game ticks; capture adds the partial tick later.
        double now = client.level.getGameTime();
        Motion old = MOTIONS.get(entity);
        // Any earlier transition is dropped, so only a combo-to-combo refresh carries a starting
        // pose forward.
        TRANSITIONS.remove(entity);
        // A light combo move (9 or 13) replacing another one that is still within its combo
        // duration snapshots the old pose at its current age; e.g. an old move started at tick 100
        // with now at 104 is sampled at age 4.
        boolean comboRefresh = (move == 9 || move == 13) && old != null
                && (old.move == 9 || old.move == 13)
                && now - old.started <= BroomCombat.comboDuration(old.move);
        if (comboRefresh) {
            TRANSITIONS.put(entity, BroomLightMotion.sample((float) (now - old.started), old.move));
        }
        // Repeating a held move (6 or 14) keeps the original start so its age keeps growing; only
        // refreshed advances, which keeps the move alive in capture.
        double start = (move == 6 || move == 14) && old != null && old.move == move
                ? old.started : now;
        // Move 7 is backdated by the contact time for its charge, so its age begins at the contact
        // keyframe rather than at zero.
        if (move == 7) start = now - BroomHeavyMotion.contact(charge);
        MOTIONS.put(entity, new Motion(move, charge, start, now));
    }

    /**
     * Checks run in this order: riding a broom entity, then the null cases, then the dash
     * override, then timing. The result is a Sample for the given partial tick, or null when the
     * player shows no broom pose.
     */
    public static Sample capture(Avatar player, float delta) {
        // Age 20 is past the 7-tick seating ramp in ridePose, so a rider appears fully seated at
        // once, with no look yaw.
        if (player.getVehicle() instanceof RideableBroomEntity) {
            return new Sample(14, 0, 20f, player.getMainArm() ==
                    HumanoidArm.RIGHT ? 1f : -1f, 0f, 0, null, 0f,
                    true);
        }
        // Other vehicles, elytra flight, death, spectator mode or a non-broom main hand suppress
        // the broom pose.
        if (!player.isAlive() || player.isSpectator() || player.isPassenger()
                || player.isFallFlying() || !MagicBroomItem.isBroom(player.getMainHandItem())) {
            return null;
        }
        Motion motion = MOTIONS.get(player);
        // While the player swings during a dash (move 8), the idle hold (move 0) is returned
        // instead of the dash lean.
        if (player.swinging && motion != null && motion.move == 8) {
            return new Sample(0, 0, 0f,
                    player.getMainArm() == HumanoidArm.RIGHT
                            ? 1f : -1f);
        }

        // side is +1 for a right main arm and -1 for a left one; later poses multiply yaw and roll
        // by it to mirror.
        float side = player.getMainArm() == HumanoidArm.RIGHT ? 1 : -1;
        if (motion == null) {
            return new Sample(0, 0, 0f, side);
        }
        double now = player.level().getGameTime() + delta;
        float age = (float) (now - motion.started);
        // A start later than the current time yields the idle pose rather than a negative age.
        if (age < 0) return new Sample(0, 0, 0f, side);
        // Held moves last while refreshed; the others end after their own duration.
        boolean expired = motion.move == 6 || motion.move == 14
                ? now - motion.refreshed > 25.0
                : age > (switch (motion.move) {
                    case 5 -> 66f;
                    case 7 -> BroomHeavyMotion.end(motion.charge);
                    case 8 -> 10f;
                    default -> BroomCombat.comboMove(motion.move)
                            ? BroomCombat.comboDuration(motion.move) : 10f;
                });
        if (expired) {
            return new Sample(0, 0, 0f, side);
        }
        // Move 5 freezes at the contact keyframe of its charge for the rest of its 66 ticks.
        if (motion.move == 5) age = Math.min(age, BroomHeavyMotion.contact(motion.charge));
        // Head yaw relative to the interpolated body yaw, wrapped into -180 to 180 degrees; e.g.
        // view 170 and body -170 give -20.
        float relativeYaw = Mth.wrapDegrees(player.getViewYRot(delta)
                - Mth.rotLerp(delta, player.yBodyRotO, player.yBodyRot));
        // View pitch fills ridePitch here, and ridePose reads it for move 14.
        Sample sample = new Sample(motion.move, motion.charge, age, side, relativeYaw, 0,
                TRANSITIONS.get(player), player.getViewXRot(delta));
        // Light combo moves get a ground-flex bend chosen from the first sample; the rebuilt
        // sample uses a shorter constructor, so ridePitch becomes 0.
        if (sample.move == 9 || sample.move == 13) {
            sample = new Sample(motion.move, motion.charge, age, side, relativeYaw,
                    BroomGroundFlex.select(player, sample, 0), TRANSITIONS.get(player));
        }
        if (heavy(sample)) {
            float[] pose = BroomHeavyMotion.sample(age, motion.charge);
            // Bend scales pose channel 18 by a per-charge span: charge + 2 below charge 4, else 7;
            // e.g. charge 1 with pose[18] 0.5 gives round(1.5) = 2.
            int bend = Math.round(pose[18] * (motion.charge >= 4 ? 7 : motion.charge + 2));
            float strike = BroomGroundFlex.strikePitch(player, sample, pose, bend, delta);
            // Heavy samples carry the strike pitch into motionPose and drop the transition and
            // ridePitch.
            return new Sample(motion.move, motion.charge, age, side, relativeYaw, bend, null,
                    0f, false, strike);
        }
        return sample;
    }

    public static boolean heavy(Sample sample) {
        return sample.move == 5 || sample.move == 7;
    }

    /**
     * Articulated moves read grip height and shaft direction from motionPose, and weight holds
     * them at 1.
     */
    public static boolean articulated(Sample sample) {
        return heavy(sample) || sample.move == 9 || sample.move == 13 || sample.move == 14;
    }

    /** Full keyframe pose for the sample's move. */
    public static float[] motionPose(Sample sample) {
        // Move 14 uses the seated ride pose and skips the transition blend.
        if (sample.move == 14) return ridePose(sample);
        // Combo moves sample the light keyframes; every other move samples the heavy keyframes by
        // charge.
        float[] pose = BroomCombat.comboMove(sample.move)
                ? BroomLightMotion.sample(sample.age, sample.move)
                : BroomHeavyMotion.sample(sample.age, sample.charge);
        // A finite strikePitch replaces shaft pitch index 15; NaN, the default of the shorter
        // constructors, leaves it unchanged.
        if (heavy(sample) && Float.isFinite(sample.strikePitch)) pose[15] = sample.strikePitch;
        if (BroomCombat.comboMove(sample.move) && sample.transition != null
                && sample.age < 3f) {
            // Eases from the transition pose to the new keyframe over 3 ticks; at age 1.5,
            // smooth(0.5) gives 0.5, halfway. Index 0 keeps its sampled value.
            float blend = smooth(sample.age / 3f);
            for (int i = 1; i < pose.length; i++) {
                // Wrap joint angle differences so each joint turns the short way.
                float target = pose[i] - sample.transition[i];
                // e.g. a joint at 3.0 radians heading for -3.0 has a difference of -6.0, which
                // wraps to about 0.28, so it turns 0.28 forward instead of nearly a full turn
                // back. Indices 3, 13, 14, 18 and 19 blend linearly without wrapping.
                if ((i <= 12 && i != 3) || i == 20 || i == 21) {
                    target = (float) Math.atan2(Math.sin(target), Math.cos(target));
                }
                // Indices 15 to 17 are shaft angles in degrees.
                if (i >= 15 && i <= 17) target = Mth.wrapDegrees(target);
                pose[i] = sample.transition[i] + target * blend;
            }
        }
        return pose;
    }

    /** Seated pose while riding a broom entity. */
    private static float[] ridePose(Sample sample) {
        // Every ride joint scales with t, which eases from 0 to 1 over the first 7 ticks of age.
        // Index 22, the shaft length factor used in shaftRotation, stays 1.
        float t = smooth(sample.age / 7f);
        float pitchRadians = (float) Math.toRadians(sample.ridePitch) * t;
        float[] v = new float[23];
        v[1] = 0.55f * t;
        v[4] = -0.35f * t;
        v[5] = -0.40f * t;
        v[8] = -1.30f * t;
        v[9] = -1.30f * t;
        v[11] = pitchRadians;
        v[12] = (float) Math.toRadians(sample.lookYaw) * t * sample.side;
        v[13] = 1.5f * t;
        // Grip height eases from 18 to 22.45, and shaft pitch from 125 degrees to 90 plus the
        // rider's view pitch.
        v[14] = 18f + 4.45f * t;
        v[15] = 125f - 35f * t + sample.ridePitch * t;
        // Index 19 scales the off-hand grip in apply and the yaw correction envelope in
        // shaftRotation.
        v[19] = t;
        // Lead arm roll solved from the arm pitch in index 4 and a sideways target x that grows to
        // 6. At t = 0, y is 10 and both terms equal -atan(0.1), so the roll starts at exactly 0.
        float x = 6f * t;
        double y = 10d * Math.cos(v[4]) + 2d * Math.sin(v[4]);
        v[20] = (float) (Math.atan2(-1d, y) - Math.asin((x - 1f) / Math.hypot(1d, y)));
        v[21] = 0.5f * t;
        v[22] = 1f;
        return v;
    }

    /**
     * Grip height along the held broom: the dash rises from 9 to 18 with weight, articulated moves
     * read pose index 14, and the rest move from 9 toward 13.5, staying at 9 when idle.
     */
    public static float gripY(Sample sample) {
        if (sample.move == 8) return mix(9f, 18f, weight(sample));
        if (articulated(sample)) return motionPose(sample)[14];
        return mix(9f, 13.5f, sample.move == 0 ? 0f : weight(sample));
    }

    /**
     * Shaft pitch in degrees: 125 when idle, easing to 90 as the move's weight rises.
     */
    public static float wristPitch(Sample sample) {
        return sample.move == 0 ? 125f : mix(125f, 90f, weight(sample));
    }

    /**
     * Uses the move-5 pose at age 0 and charge 0, with no look yaw or bend.
     */
    public static Quaternionf idleWrist(float side) {
        return heavyWrist(new Sample(5, 0, 0f, side)); // same palm lock as the held attacks
    }

    /** Root rotation matching the three root additions made in apply. */
    public static Quaternionf rootRotation(float[] v, float side) {
        return new Quaternionf().rotationZYX(v[10] * side, v[12] * side, v[11]);
    }

    public static Quaternionf shaftRotation(float[] v, float side) {
        return shaftRotation(v, side, 0f);
    }

    public static Quaternionf shaftRotation(float[] v, float side, float lookYaw) {
        return shaftRotation(v, side, lookYaw, 0);
    }

    /**
     * Turns a keyframe pose into the broom's rotation: yaw p, pitch index 15 and roll pi plus
     * index 17. Between pose index 0 values of 12 and 22, the yaw can lean toward a correction
     * that swings the tip sideways to match the palm's lateral offset in the look frame.
     */
    public static Quaternionf shaftRotation(float[] v, float side, float lookYaw,
                                            int bend) {
        float radians = (float) Math.PI / 180f;
        Vector3f palm = BroomGroundFlex.palm(v, side);
        // Sideways offset of the palm in the look direction.
        float requestedLateral = palm.x * (float) Math.cos(lookYaw * radians)
                - palm.z * (float) Math.sin(lookYaw * radians);
        // Tip position relative to the grip pivot at (8, index 14, 8), scaled to model size with
        // index 22 stretching the shaft axis, then rolled and pitched like the final rotation but
        // without yaw.
        Vector3f tip = BroomGroundFlex.tip(bend).sub(8f, v[14], 8f)
                .mul(MODEL_SCALE, MODEL_SCALE * v[22], MODEL_SCALE)
                .rotateZ((float) Math.PI + v[17] * side * radians)
                .rotateX(v[15] * radians);
        float radial = (float) Math.sqrt(tip.x * tip.x + tip.z * tip.z);
        // Tips within 4 units of the vertical axis skip the correction; the ratio is clamped to
        // ±0.7, which limits the added angle to asin(0.7), about 44 degrees.
        float correction = radial < 4f ? 0f
                : (float) Math.toDegrees(Math.atan2(tip.x, -tip.z)
                        + Math.asin(Math.clamp(requestedLateral / radial, -0.7f, 0.7f)));
        // The envelope rises as index 0 goes from 12 to 14 and falls from 18 to 22, scaled by grip
        // weight index 19; e.g. index 0 at 13 with full grip gives 0.5.
        float envelope = radial < 4f ? 0f
                : v[19] * smooth((v[0] - 12f) / 2f) * (1f - smooth((v[0] - 18f) / 4f));
        // Yaw mixes the keyframe yaw in index 16, mirrored by side, toward the correction, then
        // adds the head's look yaw.
        float p = lookYaw + mix(v[16] * side, correction, envelope);
        return new Quaternionf()
                .rotationYXZ(p * radians, v[15] * radians, (float) Math.PI + v[17] * side * radians);
    }

    /** Wrist rotation that keeps the held broom aligned with the shaft pose. */
    public static Quaternionf heavyWrist(Sample sample) {
        // Peels off, in reverse, the item's fixed base turn, the lead arm's rotation from indices
        // 20, 6 and 4, and the root rotation, then applies the shaft rotation, so the broom ends
        // up at shaftRotation once the arm and root transforms apply. Reordering these factors
        // would break that cancellation.
        float[] v = motionPose(sample);
        Quaternionf standard = new Quaternionf().rotationX(-(float) Math.PI / 2f).rotateY((float) Math.PI);
        Quaternionf grasp = new Quaternionf().rotationZYX(v[20] * sample.side,
                v[6] * sample.side, v[4]);
        return standard.invert()
                .mul(grasp.invert())
                .mul(rootRotation(v, sample.side).invert())
                .mul(shaftRotation(v, sample.side, sample.lookYaw, sample.bend));
    }

    /**
     * Non-player holders and frames without a broom pose report bend 0.
     */
    public static int bendIndex(LivingEntity holder) {
        if (!(holder instanceof Avatar player)) return 0;
        Minecraft client = Minecraft.getInstance();
        Sample sample = capture(player,
                client.getDeltaTracker().getGameTimeDeltaPartialTick(false));
        return sample == null ? 0 : sample.bend;
    }

    /**
     * Smoothstep clamped to 0..1: 0 at or below 0, 1 at or above 1, and 0.5 at 0.5.
     */
    private static float smooth(float x) {
        x = Math.clamp(x, 0f, 1f);
        return x * x * (3f - 2f * x);
    }

    /**
     * Linear blend with no clamp; t outside 0..1 extrapolates.
     */
    private static float mix(float from, float to, float t) {
        return from + (to - from) * t;
    }

    /** Wrist spin that settles into the idle grip. */
    public static Quaternionf flourishWrist(Sample sample) {
        // Over 10 ticks of age the wrist unwinds from a half turn about Z, mirrored by side, into
        // idleWrist, with an X tilt that peaks at 0.20 radians at age 5 and returns to 0 at age
        // 10.
        float progress = Math.clamp(sample.age / 10f, 0f, 1f);
        return idleWrist(sample.side)
                .rotateZ(-(float) Math.PI * (1f - smooth(progress)) * sample.side)
                .rotateX((float) Math.sin(progress * Math.PI) * 0.20f);
    }

    /**
     * Blend weight apply uses for every part. The dash ramps in over 2 ticks and out between ages
     * 7 and 10. Idle and articulated moves stay at 1. Move 6 ramps in over 3 ticks, then holds.
     * Others ramp in over 2 ticks and out over the last 2 of 10; e.g. age 9 gives 0.5.
     */
    public static float weight(Sample sample) {
        if (sample.move == 8) {
            return smooth(sample.age / 2f) * (1f - smooth((sample.age - 7f) / 3f));
        }
        if (sample.move == 0) return 1f;
        if (articulated(sample)) {
            return 1f;
        }
        return sample.move == 6
                ? smooth(sample.age / 3f)
                : smooth(sample.age / 2f) * smooth((10f - sample.age) / 2f);
    }

    /**
     * Moves each rotation a fraction weight of the way to its target; weight 1 sets it outright.
     */
    private static void arm(ModelPart part, float x, float y, float z, float weight) {
        part.xRot = mix(part.xRot, x, weight);
        part.yRot = mix(part.yRot, y, weight);
        part.zRot = mix(part.zRot, z, weight);
    }

    private static void gripPalm(ModelPart arm, Vector3f grip, float palmSide) {
        gripPalm(arm, grip, palmSide, 1f);
    }

    /** Points the arm from its pivot at the grip, stretching it to reach, with the palm toward
     *  `palmSide` (±X). */
    private static void gripPalm(ModelPart arm, Vector3f grip, float palmSide, float weight) {
        // sub changes the passed grip vector in place, so the caller's vector ends up relative to
        // the arm pivot.
        Vector3f shaft = grip.sub(arm.x, arm.y, arm.z);
        // Picks the stretched arm length y so the hand point (palmSide, y, -2) lies as far from
        // the pivot as the grip, with palmSide ±1 contributing 5 with the z term. e.g. a grip 11
        // away gives y = sqrt(116) ≈ 10.77 and a y scale near 1.08; the max with 1 keeps the root
        // real for grips very near the shoulder.
        float y = (float) Math.sqrt(Math.max(1f, shaft.lengthSquared() - 5f));
        arm.yScale = mix(arm.yScale, y / 10f, weight);
        // Rotation that swings the hand point's direction onto the grip direction.
        Quaternionf solved = new Quaternionf().rotationTo(
                new Vector3f(palmSide, y, -2f).normalize(), shaft.normalize());
        // A partial weight slerps from the part's current rotation, read as Z-Y-X angles, so the
        // blend runs between orientations rather than separate angles.
        if (weight < 1f) {
            Quaternionf vanilla = new Quaternionf().rotationZYX(arm.zRot, arm.yRot, arm.xRot);
            solved = vanilla.slerp(solved, weight);
        }
        // Written back as Z-Y-X Euler angles, matching how the weighted branch reads them.
        Vector3f euler = solved.getEulerAnglesZYX(new Vector3f());
        arm.xRot = euler.x; arm.yRot = euler.y; arm.zRot = euler.z;
    }

    /** Adds walk sway to the idle broom hold. */
    public static void locomotion(HumanoidModel<?> model, Sample sample, HumanoidRenderState state) {
        // Only the idle broom hold (move 0) gets walk sway; attack swings, crouching, riding,
        // elytra flight and swimming leave the pose alone.
        if (sample == null || sample.move != 0 || state.attackTime > 0f
                || state.isCrouching || state.isPassenger || state.isFallFlying
                || state.swimAmount > 0f) {
            return;
        }
        // Phase uses the walk position with the limb-swing factor 0.6662, so the sway keeps step
        // with the legs. Sprint weight reaches full at speed 0.8 and needs the state to report
        // sprinting through Access.
        float speed = Math.clamp(state.walkAnimationSpeed, 0f, 1f);
        float phase = state.walkAnimationPos * 0.6662f;
        float sprint = state instanceof Access access && access.broom$isSprinting()
                ? smooth(speed / 0.8f) : 0f;
        float sin = (float) Math.sin(phase);
        float cos = (float) Math.cos(phase);
        // The doubled-phase cosine, already scaled by speed, bobs the root twice per phase cycle.
        float doubleCos = (float) Math.cos(phase * 2f) * speed;
        model.body.yRot += sin * speed * (0.055f + sprint * 0.025f);
        model.root().y += doubleCos * (0.18f + sprint * 0.14f);

        // trail is the main-hand arm and off is the other, chosen by side; the off arm keeps 85%
        // of its current pitch and swings opposite the main arm.
        ModelPart trail = sample.side > 0 ? model.rightArm : model.leftArm;
        ModelPart off = sample.side > 0 ? model.leftArm : model.rightArm;
        trail.xRot += sin * speed * (0.10f + sprint * 0.06f);
        trail.zRot += doubleCos * 0.025f * sample.side;
        off.xRot = off.xRot * 0.85f - sin * speed * (0.12f + sprint * 0.14f);
    }

    /**
     * Expects the model's regular pose to be set already, since every blend starts from the part's
     * current rotation and pivot. Moves 0, 1 and 2 leave the model untouched, as does any move
     * without a case below.
     */
    public static void apply(HumanoidModel<?> model, Sample sample) {
        if (sample == null) return;
        if (sample.move == 0
                || sample.move == 1
                || sample.move == 2) {
            return;
        }

        // t is the fraction of a 10-tick move; strike eases in between t 0.2 and 0.55 and recover
        // between 0.65 and 1, shaping the thrust of move 3.
        float t = Math.clamp(sample.age / 10f, 0f, 1f);
        boolean charge = sample.move == 6;
        float weight = weight(sample);
        float strike = smooth((t - 0.20f) / 0.35f);
        float recover = smooth((t - 0.65f) / 0.35f);
        float side = sample.side;

        // The defaults form a two-handed ready stance that each case overrides as needed; right
        // and left here mean main and off side, mirrored later by side.
        float bodyX = 0f, bodyY = 0f, bodyZ = 0f;
        float rightX = -0.8f, rightY = -0.2f, rightZ = 0.12f;
        float leftX = -1.0f, leftY = 0.55f, leftZ = -0.2f;
        float rightLeg = -0.15f, leftLeg = 0.15f, legSpread = 0.06f;
        float handZ = 0f, rootYaw = 0f, rootRoll = 0f, rootPitch = 0f, crouch = 0f;

        switch (sample.move) {
            case 1, 2 -> { // diagonal broom slashes with a real shoulder turn
                float direction = sample.move == 1 ? 1f : -1f;
                bodyY = direction * mix(-0.65f, 0.80f, strike) * (1f - recover * 0.7f);
                bodyX = 0.12f;
                bodyZ = -direction * 0.08f;
                rightX = -1.30f; rightY = direction * mix(-0.65f, 1.05f, strike); rightZ = 0.25f + strike * 0.35f;
                leftX = -1.25f; leftY = 0.55f + direction * mix(-0.35f, 0.65f, strike); leftZ = -0.22f;
                rightLeg = -0.35f; leftLeg = 0.30f; legSpread = 0.12f;
            }
            case 3 -> { // broom thrust
                // thrust rises as a quarter sine with strike and falls with recover, leaning the
                // torso, reaching the arms, shifting the arm pivots by handZ and deepening the
                // crouch to 0.70 at its peak.
                float thrust = (float) Math.sin(strike * Math.PI * 0.5) * (1f - recover);
                bodyX = 0.10f + thrust * 0.33f; bodyY = -0.18f;
                rightX = -1.10f - thrust * 0.55f; rightY = -0.10f; rightZ = 0.08f;
                leftX = -1.05f - thrust * 0.30f; leftY = 0.65f; leftZ = -0.25f;
                rightLeg = -0.55f * thrust; leftLeg = 0.50f * thrust; legSpread = 0.12f;
                handZ = -thrust * 1.80f; crouch = thrust * 0.70f;
            }
            case 4 -> { // spinning broom attack
                // One full turn of the root over 10 ticks, eased at both ends.
                rootYaw = (float) (Math.PI * 2.0) * smooth(t);
                bodyX = 0.12f; bodyY = 0.30f; bodyZ = 0.08f;
                rightX = -1.25f; rightY = -0.90f; rightZ = 0.65f;
                leftX = -1.15f; leftY = 0.45f; leftZ = -0.40f;
                rightLeg = -0.40f; leftLeg = 0.40f; legSpread = 0.18f; crouch = 0.5f;
            }
            case 5, 7, 9, 10, 11, 12, 13, 14 -> {
                // Keyframed moves take every joint from the motion pose.
                float[] v = motionPose(sample);
                bodyX = v[1]; bodyY = v[2]; bodyZ = v[3];
                rightX = v[4]; leftX = v[5];
                rightY = v[6]; leftY = v[7];
                rightLeg = v[8]; leftLeg = v[9];
                rootRoll = v[10]; rootPitch = v[11]; rootYaw = v[12]; crouch = v[13];
                rightZ = v[20]; leftZ = v[21];
                // Leg spread eases from 0.15 to 0.085 between ages 20 and 28.
                legSpread = mix(0.15f, 0.085f, smooth((sample.age - 20f) / 8f));
            }
            case 6 -> { // charge: both arms raised overhead
                // A small sine tremble of ±0.025 on both raised arms while the charge is held.
                float hold = (float) Math.sin(sample.age * 0.18) * 0.025f;
                bodyX = -0.15f; bodyY = -0.10f;
                rightX = -2.7f + hold; rightY = -0.18f; rightZ = 0.18f;
                leftX = -2.55f + hold; leftY = 0.20f; leftZ = -0.20f;
                rightLeg = -0.65f; leftLeg = 0.50f; legSpread = 0.12f; crouch = 0.5f;
            }
            case 8 -> { // dash: swaying lean with a two-handed hold
                float progress = sample.age / 10f;
                // One full sine cycle over 10 ticks sways the torso and lead arm.
                float eight = (float) Math.sin(progress * Math.PI * 2.0);
                bodyX = 0.06f; bodyY = 0.22f + eight * 0.12f;
                rightX = -0.9f; rightY = -0.12f + eight * 0.18f; rightZ = 0.20f;
                leftX = -0.25f; leftY = 0.16f; leftZ = -0.12f;
                rightLeg = -0.12f; leftLeg = 0.10f; legSpread = 0.10f;
            }
            default -> { return; }
        }

        // With side negative the right and left parts swap, mirroring the pose for a left main
        // arm; yaw and roll values are multiplied by side while pitches are not.
        ModelPart right = side > 0 ? model.rightArm : model.leftArm;
        ModelPart left = side > 0 ? model.leftArm : model.rightArm;
        ModelPart rightLegPart = side > 0 ? model.rightLeg : model.leftLeg;
        ModelPart leftLegPart = side > 0 ? model.leftLeg : model.rightLeg;

        model.body.xRot = mix(model.body.xRot, bodyX, weight);
        model.body.yRot = mix(model.body.yRot, bodyY * side, weight);
        model.body.zRot = mix(model.body.zRot, bodyZ * side, weight);

        arm(right, rightX, rightY * side, rightZ * side, weight);
        arm(left, leftX, leftY * side, leftZ * side, weight);
        // Each arm pivot is its rest position turned by the torso's pitch, yaw and roll in Z-Y-X
        // order, so the shoulders follow the turned body; handZ then shifts both arms along z.
        float torsoYaw = bodyY * side;
        ModelPart[] torsoArms = {model.rightArm, model.leftArm};
        for (ModelPart arm : torsoArms) {
            PartPose initial = arm.getInitialPose();
            Vector3f pivot = new Vector3f(initial.x(), initial.y(), initial.z())
                    .rotateX(bodyX)
                    .rotateY(torsoYaw)
                    .rotateZ(bodyZ * side);
            arm.x = mix(arm.x, pivot.x, weight);
            arm.y = mix(arm.y, pivot.y, weight);
            arm.z = mix(arm.z, pivot.z + handZ, weight);
        }
        // Leg pivots get the same torso turn, without handZ.
        ModelPart[] torsoLegs = {model.rightLeg, model.leftLeg};
        for (ModelPart leg : torsoLegs) {
            // Pivots start from the rest pose, turned with the torso.
            PartPose initial = leg.getInitialPose();
            Vector3f pivot = new Vector3f(initial.x(), initial.y(), initial.z())
                    .rotateX(bodyX)
                    .rotateY(torsoYaw)
                    .rotateZ(bodyZ * side);
            leg.x = mix(leg.x, pivot.x, weight);
            leg.y = mix(leg.y, pivot.y, weight);
            leg.z = mix(leg.z, pivot.z, weight);
        }
        // Heavy moves solve both arms onto the shaft; pose index 19 is the two-hand grip weight,
        // and 0 leaves the arms at their blended angles.
        if (heavy(sample)) {
            float[] pose = motionPose(sample);
            float grip = pose[19];
            if (grip > 0f) {
                Vector3f leadPalm = BroomHeavyGrip.palm(right, side);
                // Offset from the lead palm to the off palm along the shaft for the current bend,
                // rotated by the shaft's orientation relative to the root.
                Vector3f gap = BroomHeavyGrip.betweenHands(pose, sample.bend, MODEL_SCALE)
                        .rotate(BroomHeavyGrip.relativeRotation(pose, sample));
                // Below charge 4 the lead palm is recentred along the look's sideways axis; at
                // charge 4 and above its x is pulled up to 88% of the way to -2.8 × side.
                if (sample.charge < 4) {
                    // Sideways axis of the look direction, in root space.
                    Vector3f lateral = new Vector3f(1f, 0f, 0f)
                            .rotateY((float) Math.toRadians(sample.lookYaw))
                            .rotate(rootRotation(pose, side).invert());
                    BroomHeavyGrip.centerPalm(leadPalm, gap, lateral, grip);
                } else {
                    leadPalm.x = mix(leadPalm.x, -2.8f * side, grip * 0.88f);
                }
                // The lead arm is solved first and the off palm target is taken from its new palm,
                // so the off hand lands one gap along the shaft from where the lead hand now sits.
                gripPalm(right, leadPalm, -side);
                gripPalm(left, BroomHeavyGrip.palm(right, side).add(gap), side, grip);
            }
        } else {
            // Aim the off arm at the shaft just past the lead palm.
            Quaternionf rightRotation = new Quaternionf().rotationZYX(right.zRot, right.yRot, right.xRot);
            // Lead palm in root space: the arm-local hand point (-side, 10, -2), rotated by the
            // arm and offset by its pivot.
            Vector3f rightPalm = new Vector3f(-side, 10f, -2f).rotate(rightRotation).add(right.x, right.y, right.z);
            // Outside articulated moves, the shaft direction comes from wristPitch in the arm's
            // frame.
            float shaftPitch = (float) Math.toRadians(wristPitch(sample));
            Vector3f shaftDirection = new Vector3f(0f, (float) Math.sin(shaftPitch), (float) Math.cos(shaftPitch))
                    .rotate(rightRotation);
            float grip = weight;
            if (articulated(sample)) {
                float[] v = motionPose(sample);
                // Articulated moves instead take the shaft's -Y axis through shaftRotation and
                // back into root space, and scale the grip by pose index 19.
                shaftDirection.set(0f, -1f, 0f)
                        .rotate(shaftRotation(v, side, sample.lookYaw, sample.bend))
                        .rotate(rootRotation(v, side).invert());
                grip *= v[19];
            }
            // Target 3.5 units down the shaft from the lead palm, relative to the off arm's pivot;
            // shaftDirection is scaled in place.
            Vector3f handle = rightPalm.add(shaftDirection.mul(3.5f)).sub(left.x, left.y, left.z);
            // Pitch about X comes from the target's z and y, and roll from its x against its
            // length in the y-z plane; yaw blends toward 0.
            float leftPitch = (float) Math.atan2(handle.z, handle.y);
            float leftYaw = -(float) Math.atan2(handle.x,
                    Math.sqrt(handle.y * handle.y + handle.z * handle.z));
            arm(left, leftPitch, 0f, leftYaw, grip);
        }

        // Ridden-broom palms are placed last at full weight, replacing the earlier arm solves; the
        // shaft height drops with crouch.
        if (sample.entityRide) {
            // Place both palms on the ridden broom's shaft.
            float shaftY = 13.456f - crouch;
            float rootBackSlope = 2.88f;
            gripPalm(right, new Vector3f(0f, shaftY, -6f - rootBackSlope), -side);
            gripPalm(left, new Vector3f(0f, shaftY, -9.5f - rootBackSlope), side);
        }

        // Legs blend pitch and spread by weight; move 14 then overwrites yaw and roll outright
        // with a straddle that eases in over 7 ticks.
        rightLegPart.xRot = mix(rightLegPart.xRot, rightLeg, weight);
        leftLegPart.xRot = mix(leftLegPart.xRot, leftLeg, weight);
        rightLegPart.zRot = mix(rightLegPart.zRot, legSpread * side, weight);
        leftLegPart.zRot = mix(leftLegPart.zRot, -legSpread * side, weight);
        if (sample.move == 14) {
            float seat = smooth(sample.age / 7f);
            rightLegPart.yRot = 0.65f * side * seat;
            leftLegPart.yRot = -0.65f * side * seat;
            rightLegPart.zRot = -0.40f * side * seat;
            leftLegPart.zRot = 0.40f * side * seat;
        }

        // The head turns back by 30% of the torso yaw and 35% of its pitch, keeping it nearer the
        // look direction; riding skips this.
        if (sample.move != 14) {
            model.head.yRot -= bodyY * side * weight * 0.30f;
            model.head.xRot -= bodyX * weight * 0.35f;
        }
        // Root offsets and rotations are added rather than blended, so they build on whatever the
        // root already holds.
        model.root().y += crouch * weight;
        model.root().yRot += rootYaw * side;
        model.root().xRot += rootPitch;
        model.root().zRot += rootRoll * side;
        // The root turns about its origin; subtracting the rotated point (0, 12, 0) and adding
        // back 12 in y moves the pivot to that point. e.g. a pitch of π/2 carries it to (0, 0,
        // 12), so the root shifts +12 in y and -12 in z, while yaw alone leaves it in place.
        Vector3f rootPivot = new Vector3f(0f, 12f, 0f)
                .rotateX(rootPitch)
                .rotateY(rootYaw * side)
                .rotateZ(rootRoll * side);
        model.root().x -= rootPivot.x;
        model.root().y += 12f - rootPivot.y;
        model.root().z -= rootPivot.z;
    }
}
