// Stand-in for Minecraft's LevelLoadTracker: not the game, only what syrevel-relics calls.
// How far the loading of the level the client enters has come: the share of the chunks around the
// player that the client level holds (the server sends them with its next packets).
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;

public class LevelLoadTracker {
    private static final int RADIUS = 1;
    private LocalPlayer player;
    private ClientLevel level;

    /** The client's player has entered the level: from now on the tracker watches its chunks come in. */
    public void startClientLoad(LocalPlayer player, ClientLevel level) {
        this.player = player;
        this.level = level;
    }

    public float serverProgress() {
        if (level == null) return 0.0F;
        int x = player.blockPosition().getX() >> 4;
        int z = player.blockPosition().getZ() >> 4;
        int held = 0;
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                if (level.getChunkSource().hasChunk(x + dx, z + dz)) held++;
            }
        }
        return held / (float) ((2 * RADIUS + 1) * (2 * RADIUS + 1));
    }

    public boolean hasProgress() { return level != null; }

    public boolean isLevelReady() { return serverProgress() >= 1.0F; }
}
