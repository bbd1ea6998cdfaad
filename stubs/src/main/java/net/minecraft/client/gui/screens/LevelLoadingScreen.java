// Stand-in for Minecraft's LevelLoadingScreen: not the game, only what syrevel-relics calls.
// Shown while the client enters a level, until the level holds the chunks around the player; its
// progress eases toward the tracker's.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.LevelLoadTracker;
import net.minecraft.network.chat.Component;

public class LevelLoadingScreen extends Screen {
    private LevelLoadTracker loadTracker;
    private float smoothedProgress;

    public LevelLoadingScreen(LevelLoadTracker loadTracker) {
        super(Component.translatable("narrator.ready_to_play"));
        this.loadTracker = loadTracker;
    }

    public void update(LevelLoadTracker loadTracker) { this.loadTracker = loadTracker; }

    @Override
    public void tick() {
        smoothedProgress += (loadTracker.serverProgress() - smoothedProgress) * 0.2F;
        if (loadTracker.isLevelReady()) onClose();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xFF000000);
    }

    @Override public void onClose() { super.onClose(); }
    @Override public boolean isPauseScreen() { return false; }
    @Override public boolean shouldCloseOnEsc() { return false; }
}
