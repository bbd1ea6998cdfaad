package com.syrevel.relics.skill;

/** Pure cast-time, timing and damage schedules for the three Hakkero variants. */
public final class HakkeroCastRules {
    public static final int VISUAL_CHARGE_TICKS = 40;
    /** Exactly 0.5 mana per tick, measured in tenths. */
    public static final int MANA_PER_TICK = 5;

    /** At least half of one mana point must remain to keep the master spark active. */
    public static boolean canChannel(int manaTenths) {
        // With 5 tenths the channel continues; with 4 it stops.
        return manaTenths >= MANA_PER_TICK;
    }

    /** Immutable schedule for one Hakkero master-spark variant. */
    public record Spell(
        int chargeTicks, int cooldownTicks, float damage,
        int healthInterval, float healthFraction
    ) {
        /** Damage dealt on a given firing tick, including periodic max-HP damage. */
        public float damageAt(int firingTick, float maxHealth) {
            // A firing tick of zero or less is still charging and deals nothing.
            if (firingTick <= 0) return 0F;
            // healthInterval must be positive, or the modulo throws. Example: NORMAL at tick 20 on
            // a 20 HP target deals 0.5 + 0.06 = 0.56.
            return damage + (firingTick % healthInterval == 0 ? maxHealth * healthFraction : 0F);
        }

        /** Maps wall-clock cast ticks to the shared 40-tick hand-mesh visual age. */
        public double visualAge(double ticks) {
            // Example: NORMAL (30-tick charge) maps tick 15 to 20 and tick 35 to 45. At tick
            // chargeTicks both branches give 40.
            return ticks < chargeTicks
                ? ticks * VISUAL_CHARGE_TICKS / chargeTicks
                : VISUAL_CHARGE_TICKS + ticks - chargeTicks;
        }
    }

    /** Normal: 30-tick charge/cooldown, 0.5 damage each tick plus 0.3% every 20. */
    public static final Spell NORMAL = new Spell(30, 30, 0.5F, 20, 0.003F);
    /** Love-Colored: 45-tick charge, 60-tick cooldown, 2.5 plus 0.5% every 10. */
    public static final Spell ULTIMATE = new Spell(45, 60, 2.5F, 10, 0.005F);
    /** Supernova: 60-tick charge, 160-tick cooldown, 8 plus 0.3% every tick. */
    public static final Spell SUPREME = new Spell(60, 160, 8F, 1, 0.003F);

    private HakkeroCastRules() {}
}
