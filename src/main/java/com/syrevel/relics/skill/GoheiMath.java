/*
 * Costs are counted in half experience points: payment turns a cost into whole points to charge
 * plus a 0-or-1 half-point credit carried to the next payment, and experienceAtLevel gives the
 * total points required to reach a level.
 */
package com.syrevel.relics.skill;

/** Pure formulas for the Gohei's experience costs and damage. */
public final class GoheiMath {
    public static final int HOLD_COST_HALVES = 2;
    public static final int BARRIER_COST_HALVES = 9;
    public static final int MELEE_COST_HALVES = 4;
    public static final int BURST_COST_HALVES = 20;
    public static final int MENDING_COST_HALVES = 2;
    public static final double ATTACK_DAMAGE_BONUS = 4;

    private GoheiMath() {}
    public record Payment(int wholePoints, int remainingHalfPoint) {}

    public static Payment payment(int halfPointCredit, int costInHalves) {
        if (halfPointCredit < 0 || halfPointCredit > 1 || costInHalves < 0) throw new IllegalArgumentException("Invalid experience payment");
        // Rounds up after using the credit: credit 0, cost 9 gives 5 whole points and a new credit
        // of 1; credit 1, cost 9 gives 4 and credit 0; a cost of 0 keeps the credit unchanged.
        int whole = Math.max(0, (costInHalves - halfPointCredit + 1) / 2);
        return new Payment(whole, halfPointCredit + whole * 2 - costInHalves);
    }

    public static long experienceAtLevel(int level) {
        long l = Math.max(0, level);
        // Piecewise curve with negative levels treated as 0: level 16 needs 352 points, level 17
        // needs (1445 - 1377 + 720) / 2 = 394, level 32 needs 1628.
        if (l <= 16) return l * l + 6 * l;
        if (l <= 31) return (5 * l * l - 81 * l + 720) / 2;
        return (9 * l * l - 325 * l + 4440) / 2;
    }

    public static float meleeDamage(float maxHealth, boolean susceptible) {
        // Only susceptible targets scale with health, e.g. 20 max health gives 3.1; others take a
        // flat 1.
        return susceptible ? 3f + 0.005f * maxHealth : 1f;
    }

    public static float burstDamage(float maxHealth, boolean susceptible) {
        // 100 max health gives 12 for susceptible targets and 6 for others.
        return susceptible ? 10f + 0.02f * maxHealth : 5f + 0.01f * maxHealth;
    }

    public static boolean insideSphere(double dx, double dy, double dz, double radius) {
        // Compares squared distances to avoid a square root; points exactly on the surface count
        // as inside.
        return dx * dx + dy * dy + dz * dz <= radius * radius;
    }
}
