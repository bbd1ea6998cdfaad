// Stand-in for Minecraft's ServerStatsCounter: not the game, only what syrevel-relics calls.
// One server player's statistics.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.player.Player;

public class ServerStatsCounter {
    private final Map<Stat<?>, Integer> stats = new HashMap<>();

    public void increment(Player player, Stat<?> stat, int amount) {
        stats.merge(stat, amount, Integer::sum);
    }

    public int getValue(Stat<?> stat) { return stats.getOrDefault(stat, 0); }
}
