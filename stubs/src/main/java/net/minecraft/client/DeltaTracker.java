// Stand-in for Minecraft's DeltaTracker: not the game, only what syrevel-relics calls.
// The stand-in client has no frames between ticks: the timer keeps the partial tick it was made
// with (the client's is 1.0, a frame drawn at the end of a tick).
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaTicks();
    float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame);
    float getRealtimeDeltaTicks();

    class Timer implements DeltaTracker {
        private final float partialTick;
        private float deltaTicks = 1.0F;

        public Timer(float partialTick) { this.partialTick = partialTick; }

        @Override public float getGameTimeDeltaTicks() { return deltaTicks; }
        @Override public float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame) { return partialTick; }
        @Override public float getRealtimeDeltaTicks() { return deltaTicks; }
    }
}
