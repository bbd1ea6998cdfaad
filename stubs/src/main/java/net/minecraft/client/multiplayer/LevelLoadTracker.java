// Stand-in for Minecraft's LevelLoadTracker: not the game, only what syrevel-relics calls.
// How far the loading of the level the client enters has come.
package net.minecraft.client.multiplayer;

public class LevelLoadTracker {
    private float progress;
    private boolean hasProgress;

    public void setProgress(float progress) {
        this.progress = progress;
        this.hasProgress = true;
    }

    public float serverProgress() { return progress; }
    public boolean hasProgress() { return hasProgress; }
}
