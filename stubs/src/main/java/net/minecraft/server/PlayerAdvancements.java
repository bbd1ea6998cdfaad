// Stand-in for Minecraft's PlayerAdvancements: not the game, only what syrevel-relics calls.
// The criteria one player has completed, per advancement.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<AdvancementHolder, Set<String>> completed = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    /** Marks the criterion done; false if it already was. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        return completed.computeIfAbsent(advancement, a -> new HashSet<>()).add(criterion);
    }

    public boolean isDone(AdvancementHolder advancement, String criterion) {
        return completed.getOrDefault(advancement, Set.of()).contains(criterion);
    }
}
