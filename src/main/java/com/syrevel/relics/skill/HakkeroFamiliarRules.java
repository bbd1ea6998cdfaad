/*
 * Computes, as pure functions of mode, unit index and age, how Hakkero familiars are sized,
 * ranked, revealed, placed and timed. The mode selects a Profile, and only modes 1 and 2 have one;
 * null means no familiars. Positions are player-local Offsets. orbit and supremeOrbit give the
 * idle layout, emerging pulls units out from a core as reveal rises, beamOrbit gives the firing
 * formation, and formationBlend eases between the two. output, damageTick and damage schedule
 * firing from the parent spell's 1-based firing tick.
 */
package com.syrevel.relics.skill;

/** Pure aggro, visibility and geometry schedules for Hakkero familiars. */
public final class HakkeroFamiliarRules {
    public static final int MAX_UNITS = 8;
    public static final int FADE_TICKS = 8;
    public static final int SCAN_INTERVAL = 8;
    public static final int LOCK_INTERVAL = 4;
    public static final int FORMATION_TICKS = 12;
    public static final int REVEAL_TICKS = 48;

    /**
     * count also divides the full circle in orbit and beamOrbit, so each profile's unit spacing
     * comes from it.
     */
    public record Profile(
        int count,
        double orbitRadius,
        double searchRange,
        double laserLength,
        double hitRadius,
        double orbRadius,
        double sealRadius
    ) {}

    /** A player-local offset. */
    public record Offset(double x, double y, double z) {}

    public record TargetScore(
        int id,
        boolean primary,
        int assigned,
        double distanceSquared
    ) implements Comparable<TargetScore> {
        /** Primary targets first, then fewer assignments, then nearer, then lower id. */
        @Override
        public int compareTo(TargetScore other) {
            // The arguments are swapped so that true sorts before false; a primary target assigned
            // twice still precedes a non-primary target with no assignments.
            int result = Boolean.compare(other.primary, primary);
            if (result == 0) result = Integer.compare(assigned, other.assigned);
            if (result == 0) {
                result = Double.compare(distanceSquared, other.distanceSquared);
            }
            return result == 0 ? Integer.compare(id, other.id) : result;
        }
    }

    /**
     * ULTIMATE's three units are spaced 120 degrees apart in orbit, and SUPREME's eight fill
     * supremeOrbit's rings of 3, 3 and 2.
     */
    public static final Profile ULTIMATE = new Profile(3, 1.9, 32, 79, 0.38, 0.17, 0.47);
    public static final Profile SUPREME = new Profile(8, 2.2, 40, 90, 0.52, 0.2, 0.56);

    private HakkeroFamiliarRules() {}

    public static Profile profile(int mode) {
        return switch (mode) {
            case 1 -> ULTIMATE;
            case 2 -> SUPREME;
            default -> null;
        };
    }

    /**
     * Any mode other than 2 gets the Love-Colored charge of 45 ticks; mode 2 gets 60.
     */
    public static int chargeTicks(int mode) {
        return mode == 2 ? HakkeroCastRules.SUPREME.chargeTicks() : HakkeroCastRules.ULTIMATE.chargeTicks();
    }

    /**
     * Clamped smoothstep 3t² - 2t³; for example, t = 0.25 gives 0.15625 and t = 0.5 gives 0.5.
     */
    private static double smooth(double value) {
        double t = Math.clamp(value, 0, 1);
        return t * t * (3 - 2 * t);
    }

    /** One smooth bloom/shrink cycle over REVEAL_TICKS. */
    public static double reveal(double age) {
        // Starts 2 ticks late, folds t around 0.5 and applies smootherstep to the folded value,
        // then mirrors it, so the result rises steadily from 0 through 0.5 at age 26 to 1 at age
        // 50 and stays at 1 afterwards.
        double t = Math.clamp((age - 2) / REVEAL_TICKS, 0, 1);
        double u = Math.min(t, 1 - t);
        double value = u * u * u * (u * (u * 6 - 15) + 10);
        return t <= 0.5 ? value : 1 - value;
    }

    /** Staggers the reveal per unit. */
    public static double reveal(int unit, double age) {
        // Unit n lags by 1.25n ticks, so unit 7 finishes 8.75 ticks after unit 0.
        return reveal(age - unit * 1.25);
    }

    /** Fades out smoothly over FADE_TICKS. */
    public static double fade(double elapsed) {
        // Gives 1 at elapsed 0 and 0 from FADE_TICKS onwards.
        return 1 - smooth(elapsed / FADE_TICKS);
    }

    /** Wobbling orbit around the player, emerging as each unit is revealed. */
    public static Offset orbit(Profile profile, int unit, double age) {
        // This is an identity comparison, so only the SUPREME constant takes the ringed layout.
        if (profile == SUPREME) return supremeOrbit(unit, age);
        double phase = age * 0.052
            + 0.24 * Math.sin(age * 0.045)
            + 0.08 * Math.sin(age * 0.11);
        // Units share one drifting phase with slow sine wobble and are spaced evenly around it.
        double angle = phase + unit * Math.PI * 2 / profile.count();
        double radius = profile.orbitRadius()
            + 0.08 * Math.sin(age * 0.067 + unit * 1.7);
        double height = 1.3 + 0.20 * Math.sin(age * 0.086 + unit * 2.1)
            + 0.055 * Math.sin(angle * 2 - age * 0.025);
        return emerging(unit, age, Math.cos(angle) * radius, height, Math.sin(angle) * radius);
    }

    /** Three tilted rings of three, three and two units. */
    private static Offset supremeOrbit(int unit, double age) {
        // Units 0-2 go to ring 0, 3-5 to ring 1 and 6-7 to ring 2; for example, unit 7 is slot 1
        // of ring 2's two.
        int ring = unit < 3 ? 0 : unit < 6 ? 1 : 2;
        int slot = unit - (ring == 0 ? 0 : ring == 1 ? 3 : 6);
        int count = ring == 2 ? 2 : 3;
        double phase = age * (0.048 + ring * 0.006)
            + 0.20 * Math.sin(age * 0.045 + ring);
        double angle = phase + slot * Math.PI * 2 / count + ring * 0.7;
        double radius = 1.9 + ring * 0.15 + 0.045 * Math.sin(age * 0.067 + ring);
        double tilt = Math.toRadians(ring == 0 ? 0 : ring == 1 ? 64 : -78);
        double yaw = ring * Math.PI / 3;
        double x = Math.cos(angle) * radius;
        double z = Math.sin(angle) * radius;
        // Tilting raises y by z times the sine of the ring's tilt and shortens z by its cosine;
        // each ring is then turned ring * 60 degrees about the vertical.
        double y = (ring == 0 ? 1.3 : 1.75)
            + z * Math.sin(tilt) * (ring == 1 ? 0.56 : 0.52)
            + 0.065 * Math.sin(age * 0.086 + ring);
        z *= Math.cos(tilt);
        return emerging(
            unit,
            age,
            x * Math.cos(yaw) - z * Math.sin(yaw),
            y,
            x * Math.sin(yaw) + z * Math.cos(yaw)
        );
    }

    /** Moves a unit from a small core at height 1.18 out to its orbit as it is revealed. */
    private static Offset emerging(int unit, double age, double x, double y, double z) {
        double progress = reveal(unit, age);
        double horizontal = Math.hypot(x, z);
        // scale shrinks the horizontal distance to 0.32 blocks, so at progress 0 the unit sits
        // 0.32 out at height 1.18 and at progress 1 it reaches (x, y, z); the 0.0001 floor keeps
        // the division finite at the center.
        double scale = 0.32 / Math.max(0.0001, horizontal);
        return new Offset(
            x * (scale + (1 - scale) * progress),
            1.18 + (y - 1.18) * progress,
            z * (scale + (1 - scale) * progress)
        );
    }

    /** Positions a unit around the central beam. */
    public static Offset beamOrbit(Profile profile, int unit, double age, double mainBeamRadius) {
        double angle = age * 0.045 + unit * Math.PI * 2 / profile.count();
        double sin = Math.sin(angle);
        double cos = Math.cos(angle);
        // For ULTIMATE around a 2.475 main beam, the radius is 2.475 + 0.47 + 0.8 = 3.745; units
        // range from 2.45 to 4.75 forward on z and rise with sin².
        double radius = mainBeamRadius + profile.sealRadius() + 0.8;
        return new Offset(cos * radius, (0.25 + 0.75 * sin * sin) * radius, 3.6 + 1.15 * sin);
    }

    /** Blends toward the beam formation (1) or the orbit (0) over FORMATION_TICKS. */
    public static double formationBlend(double from, boolean beamFormation, double elapsed) {
        // Easing starts from the given blend value, so a switch that is interrupted resumes from
        // where it stood.
        double t = smooth(elapsed / FORMATION_TICKS);
        return from + ((beamFormation ? 1 : 0) - from) * t;
    }

    /** Laser output ramps up from 0.6 while locked and firing. */
    public static double output(double firingTick, boolean locked) {
        // Firing ticks 1 and 2 give 0.8 and 1.0, and later ticks stay capped at 1.
        return locked && firingTick > 0 ? Math.min(1, 0.6 + firingTick * 0.2) : 0;
    }

    /** Staggers each unit's damage ticks across LOCK_INTERVAL. */
    public static boolean damageTick(int firingTick, int unit) {
        // Unit 0 deals damage on firing ticks 1, 5 and 9, unit 1 on 4 and 8, unit 2 on 3 and 7,
        // and unit 3 on 2 and 6.
        return firingTick > 0 && Math.floorMod(firingTick - 1 + unit, LOCK_INTERVAL) == 0;
    }

    /** A third of the parent cast's damage for the firing tick. */
    public static float damage(int mode, int firingTick, float maxHealth) {
        // Unknown modes deal 0; SUPREME on a 20-HP target gives 8.06 / 3, about 2.69.
        return switch (mode) {
            case 1 -> HakkeroCastRules.ULTIMATE.damageAt(firingTick, maxHealth) / 3F;
            case 2 -> HakkeroCastRules.SUPREME.damageAt(firingTick, maxHealth) / 3F;
            default -> 0F;
        };
    }
}
