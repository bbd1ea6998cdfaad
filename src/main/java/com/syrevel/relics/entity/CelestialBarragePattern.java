/*
 * Builds timed lists of projectile shots for a boss barrage, where each Shot holds a spawn tick, a
 * kind code, a launch point and direction, wait ticks, a motion code, an optional formation point
 * and ring point, and an aimed flag. ensemble is the entry point. It concatenates create,
 * hemisphere, two sequence routes and seed-selected field variants, plus a shrunken copy of
 * create's ring layout placed beside the target, and shifts some groups later with delayed. Every
 * method is static and keeps no state, and the seed picks layouts only through modulo arithmetic.
 */
package com.syrevel.relics.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

public final class CelestialBarragePattern {
    public static final int PRELUDE_TICKS = 60;
    public static final int ROUND_TICKS = 660;
    public static final int CYCLE_TICKS = 180;

    /**
     * The shorter constructors default ringOpen to null and aimed to true, so only fixed()
     * produces an unaimed shot.
     */
    public record Shot(int tick, int kind, Vec3 position, Vec3 direction,
                       int waitTicks, int motion, Vec3 formationStart, Vec3 ringOpen, boolean aimed) {
        public Shot(int tick, int kind, Vec3 position, Vec3 direction,
                    int waitTicks, int motion, Vec3 formationStart) {
            this(tick, kind, position, direction, waitTicks, motion, formationStart,
                    null, true);
        }

        public Shot(int tick, int kind, Vec3 position, Vec3 direction, int waitTicks,
                    int motion, Vec3 formationStart, Vec3 ringOpen) {
            this(tick, kind, position, direction, waitTicks, motion, formationStart,
                    ringOpen, true);
        }

        /**
         * Copies every field unchanged except aimed, which becomes false.
         */
        public Shot fixed() {
            return new Shot(tick, kind, position, direction, waitTicks, motion,
                    formationStart, ringOpen, false);
        }

        /**
         * Moves only the spawn tick, so a shot at tick 10 with delay 12 spawns at tick 22.
         */
        public Shot delayed(int delay) {
            return new Shot(tick + delay, kind, position, direction, waitTicks,
                    motion, formationStart, ringOpen, aimed);
        }
    }

    /**
     * The facing is the unit vector from eye toward center; hemisphere substitutes +Z when that
     * vector is near zero length.
     */
    public static List<Shot> ensemble(int seed, Vec3 eye, Vec3 center) {
        return ensemble(seed, eye, center, center.subtract(eye).normalize());
    }

    public static List<Shot> ensemble(int seed, Vec3 eye, Vec3 center, Vec3 initialFacing) {
        ArrayList<Shot> shots = new ArrayList<>(create(seed, eye, center));
        shots.addAll(hemisphere(eye, initialFacing));
        // The second call uses seed + 1, so it follows the next route; seed 4 gives route 1
        // immediately and route 2 twelve ticks later.
        shots.addAll(sequence(seed, eye, center));
        for (Shot shot : sequence(seed + 1, eye, center)) shots.add(shot.delayed(12));
        // Variant 1 is always added, variant 0 only when seed % 3 == 2 and variant 2 only when
        // seed % 3 == 1; for seed 5 this adds variants 0 and 1. Negative seeds give a negative
        // remainder, so they add only variant 1.
        for (int variant = 0; variant < 3; variant++) {
            if (variant == 1 || (variant == 0 && seed % 3 == 2)
                    || (variant == 2 && seed % 3 == 1)) {
                for (Shot shot : field(variant, eye, center)) {
                    // Each variant is offset by 12 ticks per index: 0, 12 or 24.
                    shots.add(shot.delayed(variant * 12));
                }
            }
        }
        // A scaled-down copy of the closing-ring pattern, formed beside the target.
        Vec3 planar = center.subtract(eye).multiply(1.0, 0.0, 1.0).normalize();
        // When the target is straight above or below the eye, the horizontal direction collapses,
        // so +Z is used instead.
        if (planar.lengthSqr() < 0.01) planar = new Vec3(0.0, 0.0, 1.0);
        // Rotates the horizontal direction a quarter turn about the vertical axis, giving a
        // sideways offset.
        Vec3 side = new Vec3(-planar.z, 0.0, planar.x);
        Vec3 remote = center.add(side.scale(10.0)).add(0.0, 3.0, 0.0);
        // Seed 3 selects create's closing-ring case, which yields 24 shots that all carry
        // formation and ring points.
        for (Shot shot : create(3, remote, center)) {
            // Shrinks each offset from the new centre to 30%, so the 8-block open ring becomes 2.4
            // blocks.
            Vec3 from = remote.add(shot.position.subtract(remote).scale(0.30));
            Vec3 formation = remote.add(shot.formationStart.subtract(remote).scale(0.30));
            Vec3 ring = remote.add(shot.ringOpen.subtract(remote).scale(0.30));
            // The copy starts 40 ticks later and is re-aimed at the target from its shrunken
            // position. Tick 38 is the middle wave, which gets kind 5 while the other two waves
            // get kind 1, the reverse of the source pattern.
            shots.add(new Shot(shot.tick + 40, shot.tick == 38 ? 5 : 1, from,
                    center.subtract(from).normalize(), shot.waitTicks, shot.motion,
                    formation, ring));
        }
        // Seeds such as 6 (seed % 4 == 2) or 0 and -12 (floor-mod 12 is 0) drop every ring shot,
        // including the side copy and any route-0 sequence shots.
        if (seed % 4 == 2 || Math.floorMod(seed, 12) == 0) {
            shots.removeIf(shot -> shot.ringOpen != null);
        }
        return List.copyOf(shots);
    }

    public static List<Shot> field(int variant, Vec3 eye, Vec3 center) {
        ArrayList<Shot> list = new ArrayList<>();
        // Variant 1 builds a sphere, variant 2 builds crossing walls, and the remaining floor-mod
        // values fall to the ring case.
        switch (Math.floorMod(variant, 4)) {
            case 1 -> {
                for (int ring = 0; ring < 4; ring++) {
                    for (int column = 0; column < 40; column++) {
                        // Heights step evenly from 0.975 at column 0 down to -0.975 at column 39,
                        // and the horizontal radius keeps each direction unit length.
                        double height = 1.0 - 2.0 * (column + 0.5) / 40.0;
                        double horizontal = Math.sqrt(1.0 - height * height);
                        // Consecutive columns advance by a fixed yaw step, and each ring is
                        // rotated a further 0.23 radians so the four rings do not overlap.
                        double yaw = column * 2.399963 + ring * 0.23;
                        Vec3 direction = new Vec3(Math.cos(yaw) * horizontal, height,
                                Math.sin(yaw) * horizontal);
                        // Four rings of 40 shots spawn at ticks 12, 48, 84 and 120, each 5 blocks
                        // out from the eye along its own direction.
                        list.add(new Shot(12 + ring * 36, 0, eye.add(direction.scale(5.0)),
                                direction, 24, 1, null).fixed());
                    }
                }
            }
            case 2 -> {
                for (int axis = 0; axis < 2; axis++) {
                    for (int lane = -10; lane <= 10; lane++) {
                        int gap = axis == 0 ? -3 : 3;
                        // Lanes within one step of the gap are skipped. Axis 0 omits lanes -4 to
                        // -2, leaving 18 lanes, and with two heights that gives 36 shots per wall.
                        if (Math.abs(lane - gap) > 1) {
                            for (int wall = 0; wall < 2; wall++) {
                                // Launch points sit 48 blocks back from the target, 5 blocks
                                // apart, at heights 0.2 and 2.2 above it.
                                Vec3 launch = axis == 0
                                        ? center.add(lane * 5, 0.2 + wall * 2, -48.0)
                                        : center.add(-48.0, 0.2 + wall * 2, lane * 5);
                                Vec3 direction = axis == 0
                                        ? new Vec3(0.0, 0.0, 1.0) : new Vec3(1.0, 0.0, 0.0);
                                // The +Z wall spawns at tick 18 and the +X wall at tick 78.
                                list.add(new Shot(18 + axis * 60, 1, launch, direction,
                                        30, 0, null).fixed());
                            }
                        }
                    }
                }
            }
            default -> {
                // Only variant 0 gets three waves; any other value reaching this branch, such as 3
                // or 4, gets four.
                int overlappingWaves = variant == 0 ? 3 : 4;
                // The ring is centred on the eye's horizontal position but at the target's height
                // plus 0.35.
                Vec3 shrineMouth = new Vec3(eye.x, center.y + 0.35, eye.z);
                for (int wave = 0; wave < overlappingWaves; wave++) {
                    for (int row = 0; row < 2; row++) {
                        for (int i = 0; i < 24; i++) {
                            // Each row has 24 shots, 15 degrees apart. Each wave turns the ring by
                            // a further 7.5 degrees, and the upper row is nudged by 0.045 radians
                            // and raised 0.9 blocks.
                            double yaw = i * Math.PI / 12.0 + wave * Math.PI / 24.0 + row * 0.045;
                            Vec3 direction = new Vec3(Math.cos(yaw), 0.0, Math.sin(yaw));
                            list.add(new Shot(18 + wave * 34, 4,
                                    shrineMouth.add(direction.scale(2.5)).add(0.0, row * 0.9, 0.0),
                                    direction, 24, 1, null).fixed());
                        }
                    }
                }
            }
        }
        return List.copyOf(list);
    }

    /** A forward hemisphere shell released in seven stages. */
    public static List<Shot> hemisphere(Vec3 eye, Vec3 center) {
        // The second parameter is treated as a direction, not a point, and is normalized directly.
        ArrayList<Shot> list = new ArrayList<>();
        Vec3 forward = center.normalize();
        if (forward.lengthSqr() < 0.01) forward = new Vec3(0.0, 0.0, 1.0);
        // The helper axis switches to X when forward is nearly vertical, so the cross product
        // stays far from zero length.
        Vec3 right = forward.cross(Math.abs(forward.y) > 0.95
                ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0)).normalize();
        Vec3 up = right.cross(forward).normalize();
        int[] kinds = {0, 4, 5, 3, 1, 0, 4};
        for (int stage = 0; stage < kinds.length; stage++) {
            for (int i = 0; i < 56; i++) {
                // The forward component runs from 0.5/56 to 55.5/56, so every direction lies in
                // the forward half.
                double z = (i + 0.5) / 56.0;
                double horizontal = Math.sqrt(1.0 - z * z);
                double yaw = i * 2.399963 + stage * 0.33;
                Vec3 direction = forward.scale(z)
                        .add(right.scale(horizontal * Math.cos(yaw)))
                        .add(up.scale(horizontal * Math.sin(yaw)));
                // Seven stages of 56 shots (392 in total) spawn 22 ticks apart from tick 12, 4
                // blocks from the eye, with each stage's kind taken from the kinds array.
                list.add(new Shot(12 + stage * 22, kinds[stage], eye.add(direction.scale(4.0)),
                        direction, 24, 1, null).fixed());
            }
        }
        return List.copyOf(list);
    }

    public static List<Shot> sequence(int seed, Vec3 eye, Vec3 center) {
        ArrayList<Shot> list = new ArrayList<>();
        Vec3 forward = center.subtract(eye).normalize();
        Vec3 right = forward.cross(new Vec3(0.0, 1.0, 0.0)).normalize();
        if (right.lengthSqr() < 0.01) right = new Vec3(1.0, 0.0, 0.0);
        Vec3 up = right.cross(forward).normalize();
        // Java's remainder keeps the seed's sign, so negative seeds give a route of -1 or -2,
        // which falls to the last branch with 12 lanes.
        int route = seed % 3, lanes = route == 0 ? 8 : 12;
        for (int volley = 0; volley < 4; volley++) {
            for (int i = 0; i < lanes; i++) {
                double angle = i * Math.PI * 2.0 / lanes + volley * 0.24;
                Vec3 local = right.scale(Math.cos(angle)).add(up.scale(Math.sin(angle)));
                if (route == 0) {
                    // The ring radius grows with the volley, from 5 to 8 blocks; shots start 5
                    // blocks ahead and 1.5 blocks off axis, and the eye serves as the formation
                    // point.
                    Vec3 ring = eye.add(local.scale(5 + volley));
                    Vec3 start = eye.add(forward.scale(5.0)).add(local.scale(1.5));
                    list.add(new Shot(10 + volley * 16, 1, start, center.subtract(start).normalize(),
                            40, 1, eye, ring));
                } else if (route == 1) {
                    // Integer division groups 12 lanes into four triples, so the launch yaw takes
                    // only 0, 90, 180 or 270 degrees, 18 blocks out and 2 blocks up.
                    double yaw = (i / 3) * Math.PI * 2.0 / (lanes / 3);
                    Vec3 outside = new Vec3(Math.cos(yaw), 0.0, Math.sin(yaw));
                    Vec3 start = center.add(outside.scale(18.0)).add(0.0, 2.0, 0.0);
                    // Each shot points back inward, bent sideways by -0.4, 0 or 0.4 within its
                    // triple, plus a sway that changes with each volley.
                    Vec3 direction = outside.scale(-1.0)
                            .add(new Vec3(-outside.z, 0.0, outside.x).scale((i % 3 - 1) * 0.4
                                    + Math.sin(volley * 0.6) * 0.3))
                            .normalize();
                    list.add(new Shot(14 + volley * 22, 5, start, direction, 24, 2, null).fixed());
                } else {
                    // A flat ring around a point above the eye's column, with the vertical
                    // component tilted by -0.08, 0 or 0.08.
                    Vec3 direction = new Vec3(Math.cos(angle), 0.08 * (i % 3 - 1),
                            Math.sin(angle)).normalize();
                    Vec3 vertical = new Vec3(eye.x, center.y + 1.0, eye.z);
                    list.add(new Shot(12 + volley * 22, 4, vertical.add(direction.scale(3.0)),
                            direction, 24, 1, null).fixed());
                }
            }
        }
        return List.copyOf(list);
    }

    private CelestialBarragePattern() { }

    public static List<Shot> create(int seed, Vec3 eye, Vec3 center) {
        ArrayList<Shot> shots = new ArrayList<>();
        Vec3 towardPlayer = center.subtract(eye).normalize();
        if (towardPlayer.lengthSqr() < 0.001) towardPlayer = new Vec3(0.0, 0.0, 1.0);
        Vec3 right = towardPlayer.cross(Math.abs(towardPlayer.y) > 0.95
                ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0)).normalize();
        Vec3 up = right.cross(towardPlayer).normalize();
        // floorMod keeps negative seeds in the range 0 to 3.
        switch (Math.floorMod(seed, 4)) {
            case 0 -> {
                for (int i = 0; i < 12; i++) {
                    for (int side : new int[]{-1, 1}) {
                        for (int lane = 0; lane < 1; lane++) {
                            // Mirrored left and right pairs spread 0.3 blocks outward and rise
                            // 0.22 blocks per step, spawning every 2 ticks from tick 18 to tick
                            // 40.
                            Vec3 at = eye.add(right.scale(side * (2.0 + i * 0.30)))
                                    .add(up.scale(-2.0 + i * 0.22 + lane * 0.6));
                            shots.add(new Shot(18 + i * 2, 3, at, towardPlayer,
                                    20 + lane * 6, 0, null));
                        }
                    }
                }
                for (int wave = 0; wave < 2; wave++) {
                    for (int y = -1; y <= 1; y++) {
                        for (int x = -4; x <= 4; x++) {
                            // Each fan covers 9 yaw angles from -32 to 32 degrees across 3 pitch
                            // rows, giving 27 shots; the first fires from 5 blocks left at tick 76
                            // and the second from 5 blocks right at tick 100.
                            Vec3 direction = towardPlayer
                                    .add(right.scale(Math.tan(Math.toRadians(x * 8))))
                                    .add(up.scale(y * 0.2)).normalize();
                            shots.add(new Shot(76 + wave * 24, 0,
                                    eye.add(right.scale((wave == 0 ? -1 : 1) * 5)),
                                    direction, 20, 1, null).fixed());
                        }
                    }
                }
            }
            case 1 -> {
                for (int wave = 0; wave < 3; wave++) {
                    for (int t = 0; t < 6; t++) {
                        for (int edge = 0; edge < 5; edge++) {
                            // Edges join points 144 degrees apart, tracing a five-pointed star of
                            // radius 7, and each wave rotates the star by 120 degrees.
                            double a0 = wave * Math.PI * 2.0 / 3.0 + edge * Math.PI * 4.0 / 5.0;
                            double a1 = a0 + Math.PI * 4.0 / 5.0;
                            Vec3 p0 = right.scale(Math.cos(a0)).add(up.scale(Math.sin(a0)));
                            Vec3 p1 = right.scale(Math.cos(a1)).add(up.scale(Math.sin(a1)));
                            Vec3 local = p0.lerp(p1, t / 6.0);
                            Vec3 at = eye.add(local.scale(7.0));
                            // Wait ticks shrink as t grows, so tick plus wait stays at 57 + 10 ×
                            // wave for every point on an edge.
                            shots.add(new Shot(18 + wave * 10 + t, 4, at,
                                    towardPlayer.add(local.scale(0.28)).normalize(),
                                    39 - t, 1, null).fixed());
                        }
                    }
                }
            }
            case 2 -> {
                for (int x = 0; x < 11; x++) {
                    for (int y = -1; y <= 1; y++) {
                        for (int lane = 0; lane < 2; lane++) {
                            // The 11 columns spread from -35 to 35 degrees across 3 rows. The two
                            // lane copies differ only in waiting 20 or 21 ticks.
                            Vec3 direction = towardPlayer
                                    .add(right.scale(Math.tan(Math.toRadians((x - 5) * 7))))
                                    .add(up.scale(y * 0.22)).normalize();
                            shots.add(new Shot(18 + x * 2, 1,
                                    eye.add(right.scale((x - 5) * 0.3)).add(up.scale(y * 0.7)),
                                    direction, 20 + lane, 2, null).fixed());
                        }
                    }
                }
            }
            default -> {
                for (int wave = 0; wave < 3; wave++) {
                    for (int i = 0; i < 8; i++) {
                        double angle = i * Math.PI * 2.0 / 8.0;
                        Vec3 local = right.scale(Math.cos(angle)).add(up.scale(Math.sin(angle)));
                        // Each point moves between an open ring of radius 8 around the eye and a
                        // closed ring of radius 1.6, 6 blocks ahead. Waves spawn at ticks 18, 38
                        // and 58, and only the middle wave uses kind 1.
                        Vec3 opened = eye.add(local.scale(8.0));
                        Vec3 closed = eye.add(towardPlayer.scale(6.0)).add(local.scale(1.6));
                        Vec3 direction = center.subtract(closed).normalize();
                        shots.add(new Shot(18 + wave * 20, wave == 1 ? 1 : 5, closed,
                                direction, 40, 1, eye.add(local.scale(0.4)), opened));
                    }
                }
            }
        }
        return List.copyOf(shots);
    }
}
