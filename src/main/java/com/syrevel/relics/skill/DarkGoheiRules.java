package com.syrevel.relics.skill;

/** Pure parameters for the dark Hakurei gohei. */
public final class DarkGoheiRules {
    public static final int MAIN_INTERVAL = 60;
    public static final int OFF_INTERVAL = 20;
    /**
     * Costs are counted in half experience points, so 10 halves means 5 points.
     */
    public static final int ATTACK_COST_HALVES = 10; // 5 experience points.

    private DarkGoheiRules() {
    }

    public static float extraDamage(float maxHealth, boolean weak) {
        // At 100 max health: weak gives 6 + 1 = 7, otherwise 4 + 0.5 = 4.5.
        return weak ? 6.0F + maxHealth * 0.01F : 4.0F + maxHealth * 0.005F;
    }
}
