/*
 * Pure rules for faith, counted in tenths: limits, timing constants, tier math and how a cost
 * splits between faith, experience and credit.
 */
package com.syrevel.relics.skill;

public final class SanaeFaithRules {
    public static final int MAX = 1000;
    public static final int STEP = 100;
    public static final int MOB_PRAYER_TICKS = 40;
    public static final int MOB_COOLDOWN_TICKS = 14400;
    public static final int GROUND_PRAYER_TICKS = 40;
    public static final int SHORT_PRESS_TICKS = 6;
    public static final int SHORT_COOLDOWN_TICKS = 2;
    public static final int CHARGE_TICKS = 24;
    public static final double PRAYER_RADIUS = 5.0;
    public static final int STAR_COST = 20;
    public static final int SCARLET_COST = 80;

    public static int clamp(int tenths) { return Math.clamp(tenths, 0, MAX); }
    public static int tiers(int tenths) { return clamp(tenths) / STEP; }
    /**
     * Example: 450 tenths gives 4 tiers and 2 extra shots.
     */
    public static int extraShots(int tenths) { return tiers(tenths) / 2; }
    /**
     * Prices of 1 or less get no discount; others lose a tenth, at least 1: 25 gives 2, 5 gives 1.
     */
    public static int discount(int price) { return price <= 1 ? 0 : Math.max(1, price / 10); }

    public record Payment(int faith, int experience, int change) {}

    // Faith pays first; the remainder is paid in whole experience points, with leftover tenths kept as credit.
    public static Payment payment(int balance, int cost, int experienceCredit) {
        // Example: balance 5, cost 20, credit 3 gives faith 5, due 15, experience ceil(12/10) = 2,
        // change 3 + 20 - 15 = 8.
        int faith = Math.min(clamp(balance), cost);
        int due = cost - faith;
        int credit = Math.clamp(experienceCredit, 0, 9);
        int experience = Math.ceilDiv(Math.max(0, due - credit), 10);
        return new Payment(faith, experience, credit + experience * 10 - due);
    }

    private SanaeFaithRules() {}
}
