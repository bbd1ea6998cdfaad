// Stand-in for Minecraft's GoalSelector: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Keeps goals by priority; each tick stops goals that can no longer run, starts usable ones whose flags are free. */
public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void removeGoal(Goal goal) {
        availableGoals.removeIf(w -> {
            if (w.getGoal() != goal) return false;
            if (w.isRunning()) w.stop();
            return true;
        });
        lockedFlags.values().removeIf(w -> w.getGoal() == goal);
    }

    private boolean flagsDisabled(WrappedGoal goal) {
        for (Goal.Flag flag : goal.getFlags()) if (disabledFlags.contains(flag)) return true;
        return false;
    }

    private boolean flagsFree(WrappedGoal goal) {
        for (Goal.Flag flag : goal.getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder != goal && holder.isRunning() && !holder.canBeReplacedBy(goal)) return false;
        }
        return true;
    }

    public void tick() {
        for (WrappedGoal w : availableGoals) {
            if (w.isRunning() && (flagsDisabled(w) || !w.canContinueToUse())) w.stop();
        }
        lockedFlags.values().removeIf(w -> !w.isRunning());
        List<WrappedGoal> byPriority = new ArrayList<>(availableGoals);
        // Sorted by priority here, while the game walks goals in insertion order, so a
        // lower-priority goal added first can start and then be replaced in the same tick.
        byPriority.sort(Comparator.comparingInt(WrappedGoal::getPriority));
        for (WrappedGoal w : byPriority) {
            if (w.isRunning() || flagsDisabled(w) || !flagsFree(w) || !w.canUse()) continue;
            for (Goal.Flag flag : w.getFlags()) {
                WrappedGoal previous = lockedFlags.put(flag, w);
                if (previous != null && previous != w) previous.stop();
            }
            w.start();
        }
        tickRunningGoals(true);
    }

    public void tickRunningGoals(boolean tickAll) {
        for (WrappedGoal w : availableGoals) {
            if (w.isRunning() && (tickAll || w.requiresUpdateEveryTick())) w.tick();
        }
    }

    public void disableControlFlag(Goal.Flag flag) { disabledFlags.add(flag); }

    public void enableControlFlag(Goal.Flag flag) { disabledFlags.remove(flag); }
}
