// Stand-in for Minecraft's ServerTickRateManager: not the game, only what syrevel-relics calls.
// The /tick command's state: frozen, stepping a number of ticks while frozen, or sprinting. Each
// server tick decides at its start whether the game runs in it: while frozen (and not stepping)
// levels keep their time and only players, and what carries them, tick.
package net.minecraft.server;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class ServerTickRateManager {
    private final MinecraftServer server;
    private boolean frozen;
    private int frozenTicksToRun;
    private long remainingSprintTicks;
    private boolean runGameElements = true;

    public ServerTickRateManager(MinecraftServer server) {
        this.server = server;
    }

    public boolean isFrozen() { return frozen; }
    public void setFrozen(boolean frozen) { this.frozen = frozen; }
    public boolean isSteppingForward() { return frozenTicksToRun > 0; }
    public boolean isSprinting() { return remainingSprintTicks > 0L; }

    /** Whether the world ticks as usual in this tick: it was not frozen, or was stepping, when the tick began. */
    public boolean runsNormally() { return runGameElements; }

    /** Whether the entity stands still this tick: the game is frozen and no player is it or rides it. */
    public boolean isEntityFrozen(Entity entity) {
        return !runsNormally() && !(entity instanceof Player) && !entity.hasPassenger(passenger -> passenger instanceof Player);
    }

    public boolean stepGameIfPaused(int ticks) {
        if (!frozen) return false;
        frozenTicksToRun = ticks;
        return true;
    }

    public boolean stopStepping() {
        if (frozenTicksToRun <= 0) return false;
        frozenTicksToRun = 0;
        return true;
    }

    public boolean requestGameToSprint(int ticks) {
        boolean was = remainingSprintTicks > 0L;
        remainingSprintTicks = ticks;
        return was;
    }

    public boolean stopSprinting() {
        if (remainingSprintTicks <= 0L) return false;
        remainingSprintTicks = 0L;
        return true;
    }

    void tick() {
        runGameElements = !frozen || frozenTicksToRun > 0;
        if (frozenTicksToRun > 0) frozenTicksToRun--;
        if (remainingSprintTicks > 0L) remainingSprintTicks--;
    }
}
