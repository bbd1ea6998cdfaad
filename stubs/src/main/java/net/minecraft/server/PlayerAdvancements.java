// Stand-in for Minecraft's PlayerAdvancements: not the game, only what syrevel-relics calls.
// One player's progress, per advancement.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    /** Grants the criterion; false if the advancement has no such criterion or it was already granted. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        return getOrStartProgress(advancement).grantProgress(criterion);
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement, a -> new AdvancementProgress(a.value().criteria()));
    }
}
