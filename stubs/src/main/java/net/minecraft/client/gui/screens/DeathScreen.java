// Stand-in for Minecraft's DeathScreen: not the game, only the screen a dead player's client shows.
// Its title, the cause of death, and the respawn button (200 by 20, centred, a quarter down plus
// 72), whose click sends the server the respawn command.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
    private final Component causeOfDeath;

    public DeathScreen(Component causeOfDeath) {
        super(Component.translatable("deathScreen.title"));
        this.causeOfDeath = causeOfDeath;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fillGradient(0, 0, width, height, 0x60500000, 0xA0803030);
        graphics.centeredText(font, title, width / 2, 30, 0xFFFFFFFF);
        graphics.centeredText(font, causeOfDeath, width / 2, 85, 0xFFFFFFFF);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double x = event.x() - (width / 2 - 100);
        double y = event.y() - (height / 4 + 72);
        if (event.button() != 0 || x < 0 || x >= 200 || y < 0 || y >= 20) return false;
        minecraft.player.respawn();
        return true;
    }

    @Override public boolean isPauseScreen() { return false; }
}
