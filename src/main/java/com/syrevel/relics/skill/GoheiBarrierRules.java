/*
 * Contacts records the tick at which each entity id was last allowed a hit, so per-tick checks
 * give each entity one hit per HIT_INTERVAL ticks.
 */
package com.syrevel.relics.skill;

import java.util.HashMap;
import java.util.Map;

/** Per-entity hit cooldown for the barrier, counted in game ticks. */
public final class GoheiBarrierRules {
    public static final double RADIUS = 3.0;
    public static final int HIT_INTERVAL = 10;

    private GoheiBarrierRules() {}

    public static final class Contacts {
        private final Map<Integer, Long> hits = new HashMap<>();
        /**
         * The sentinel makes the first call count as a new tick without clearing anything.
         */
        private long lastTick = Long.MIN_VALUE;

        public boolean tryHit(int entity, long tick) {
            if (lastTick != tick) {
                // A tick that goes backwards drops all history; otherwise entries older than 20
                // ticks, past any cooldown, are pruned once per tick.
                if (tick < lastTick) hits.clear();
                else hits.values().removeIf(time -> tick - time > HIT_INTERVAL * 2L);
                lastTick = tick;
            }
            Long previous = hits.get(entity);
            // A hit at tick 100 blocks the same entity at 105 and allows it again from 110.
            if (previous != null && tick - previous < HIT_INTERVAL) return false;
            hits.put(entity, tick);
            return true;
        }

        int size() { return hits.size(); }
    }
}
