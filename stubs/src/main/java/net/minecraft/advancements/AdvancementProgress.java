// Stand-in for Minecraft's AdvancementProgress: not the game, only what syrevel-relics calls.
// The criteria of one advancement a player has been granted; done once every criterion is.
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> criteria;
    private final Set<String> granted = new HashSet<>();

    public AdvancementProgress(Set<String> criteria) {
        this.criteria = criteria;
    }

    /** False for a criterion the advancement does not have or one already granted. */
    public boolean grantProgress(String criterion) {
        return criteria.contains(criterion) && granted.add(criterion);
    }

    public boolean isDone() {
        return !criteria.isEmpty() && granted.containsAll(criteria);
    }
}
