/*
 * Keeps a launch flash per caster entity id, filled from server packets, and draws three twisting
 * arcs around a held blade while that flash's opacity is positive. The packet handler runs through
 * the client's execute, drops all flashes when the level changes, prunes faded ones and forwards
 * each shot to the caster's LaunchFlash. Disconnecting clears everything. submit() accepts only
 * hand-held display contexts and the hand matching the flash's offhand flag, then queues core
 * bolts and, when enabled, a soft glow pass that both use emit().
 */
package com.syrevel.relics.client;

import com.syrevel.relics.network.HisouLaunchPayload;
import com.syrevel.relics.skill.HisouSwordQiRules;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Electric arcs drawn around a held blade for a short time after a launch. */
public final class HisouLaunchArcs {
    /**
     * Held weakly so this static field does not keep an old level reachable; the flash map belongs
     * to the level it refers to.
     */
    private static WeakReference<Level> world = new WeakReference<>(null);
    private static final Map<Integer, HisouSwordQiRules.LaunchFlash> SHOTS = new HashMap<>();

    public static void initialize() {
        ClientPlayNetworking.registerGlobalReceiver(HisouLaunchPayload.ID, (packet, context) -> context.client().execute(() -> {
            var client = context.client();
            var level = client.level;
            if (level == null) return;
            // In a new level the entity ids no longer match, so old flashes are dropped.
            if (world.get() != level) {
                world = new WeakReference<>(level);
                SHOTS.clear();
            }
            double now = level.getGameTime() + client.getDeltaTracker().getGameTimeDeltaPartialTick(false);
            // Faded flashes are pruned only here, when a packet arrives.
            SHOTS.entrySet().removeIf(entry -> entry.getValue().opacity(now) <= 0);
            // Negative caster ids are ignored; an existing flash for the caster is reused and
            // updated by receive.
            if (packet.caster() >= 0) SHOTS.computeIfAbsent(packet.caster(), ignored -> new HisouSwordQiRules.LaunchFlash())
                    .receive(packet.shot(), now, packet.offhand());
        }));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            SHOTS.clear();
            world.clear();
        });
    }

    public static void submit(
            HisouBladeFlames.Snapshot s, PoseStack pose, SubmitNodeCollector queue) {
        // Only holders in the level the flashes came from are drawn.
        if (s.holder() == null || s.holder().level() != world.get()) return;
        var display = s.display();
        if (display != ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                && display != ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                && display != ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                && display != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND) return;
        var flash = SHOTS.get(s.holder().getId());
        if (flash == null) return;
        boolean left = display == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || display == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
        boolean mainLeft = s.holder().getMainArm() == HumanoidArm.LEFT;
        // Draws only on the hand that fired; for example, a right-handed holder's offhand shot and
        // a left-handed holder's main-hand shot both expect the left hand.
        if (left != (mainLeft ^ flash.offhand())) return;
        double opacity = flash.opacity(s.time());
        if (opacity <= 0) return;
        int alpha = (int) (255 * opacity);
        // Phase steps every 2/3 of a time unit and re-seeds the jitter, so the arcs flicker in
        // jumps rather than sliding.
        long phase = (long) (s.time() * 1.5);
        long seed = flash.seed();
        // Core bolts go in order 2 and the optional glow in order 3.
        queue.order(2).submitCustomGeometry(pose, HisouFissureLight.bolts(),
                (p, b) -> emit(p, b, seed, phase, alpha));
        if (SoftGlow.enabled())
            queue.order(3)
                    .submitCustomGeometry(pose, SoftGlow.layer(), (p, b) -> emit(p, b, seed, phase, alpha, true));
    }

    public static void emit(PoseStack.Pose p, VertexConsumer b, long seed, long phase, int alpha) {
        emit(p, b, seed, phase, alpha, false);
    }

    /** Shared emitter for the core arcs and their soft glow. */
    private static void emit(PoseStack.Pose p, VertexConsumer b, long seed, long phase, int alpha, boolean glow) {
        // Three arcs start 120 degrees apart, and each twists 5 radians while rising from 0.3 to
        // 1.95 around the point (0.5, 0.5) with radii 0.16 and 0.105, jittered by up to 0.075; ten
        // points give nine segments.
        for (int arc = 0; arc < 3; ++arc) {
            Vec3 previous = null;
            for (int j = 0; j <= 9; ++j) {
                double t = j / 9.0;
                double angle = arc * Math.PI * 2 / 3 + t * 5;
                // Jitter is seeded per flash, arc and phase, so it holds steady within one phase
                // and the three arcs differ.
                double jitter = (HisouFissureGeometry.random(seed + arc * 7919 + phase * 83L, j) - 0.5) * 0.15;
                Vec3 point =
                        new Vec3(0.5 + Math.cos(angle) * (0.16 + jitter), 0.3 + t * 1.65, 0.5 + Math.sin(angle) * (0.105 + jitter));
                // The glow pass draws one wide soft stroke at half alpha; the core pass draws a
                // dim orange sheath at a third of the alpha under a thin bright centre.
                if (previous != null && glow)
                    SoftGlow.stroke(p, b, previous, point, new Vec3(0, 0, 1), 0.067, 0xffb158, alpha / 2);
                else if (previous != null) {
                    // Alpha goes in the top byte of the ARGB colour, and the division binds before
                    // the shift.
                    segment(p, b, previous, point, 0.025, alpha / 3 << 24 | 0xff9b32);
                    segment(p, b, previous, point, 0.009, alpha << 24 | 0xfff7d4);
                }
                previous = point;
            }
        }
    }

    private static void segment(PoseStack.Pose p, VertexConsumer b, Vec3 a, Vec3 c, double width, int color) {
        // Two crossed quads of half-width width give the segment volume from any angle; the x axis
        // stands in when the segment runs along z.
        Vec3 dir = c.subtract(a).normalize();
        Vec3 side = dir.cross(new Vec3(0, 0, 1));
        if (side.lengthSqr() < 1.0e-8) side = dir.cross(new Vec3(1, 0, 0));
        side = side.normalize().scale(width);
        Vec3 other = dir.cross(side);
        for (Vec3 w : new Vec3[]{side, other}) {
            Vec3[] corners = {a.subtract(w), c.subtract(w), c.add(w), a.add(w)};
            // Each quad is sent twice with reversed corner order so it shows from both sides.
            for (int face = 0; face < 2; ++face)
                for (int i = 0; i < 4; ++i) vertex(p, b, corners[face == 0 ? i : 3 - i], color);
        }
    }

    private static void vertex(PoseStack.Pose p, VertexConsumer b, Vec3 v, int color) {
        // A fixed UV, full brightness and no overlay leave the colour alone to decide the look.
        b.addVertex(p, (float) v.x, (float) v.y, (float) v.z).setColor(color).setUv(0.5f, 0.5f)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT).setNormal(p, 0, 1, 0);
    }

    private HisouLaunchArcs() {
    }
}
