// Stand-in for Minecraft's ServerTickRateManager: not the game, only what syrevel-relics calls.
// The /tick command's state: frozen, stepping a number of ticks while frozen, or sprinting.
package net.minecraft.server;

public class ServerTickRateManager {
    private final MinecraftServer server;
    private float tickrate = 20.0F;
    private boolean frozen;
    private int frozenTicksToRun;
    private long remainingSprintTicks;

    public ServerTickRateManager(MinecraftServer server) {
        this.server = server;
    }

    public float tickrate() { return tickrate; }
    public void setTickRate(float tickrate) { this.tickrate = Math.max(tickrate, 1.0F); }
    public boolean isFrozen() { return frozen; }
    public void setFrozen(boolean frozen) { this.frozen = frozen; }
    public boolean isSteppingForward() { return frozenTicksToRun > 0; }
    public boolean isSprinting() { return remainingSprintTicks > 0L; }

    /** Whether the world ticks as usual: not frozen, or frozen but stepping. */
    public boolean runsNormally() { return !frozen || frozenTicksToRun > 0; }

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
        if (frozenTicksToRun > 0) frozenTicksToRun--;
        if (remainingSprintTicks > 0L) remainingSprintTicks--;
    }
}
