/*
 * A non-pausing screen shown during celestial travel that Escape cannot close. It draws the travel
 * presentation each frame and closes itself once that presentation ends.
 */
package com.syrevel.relics.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class CelestialWaitingScreen extends Screen
{
	public CelestialWaitingScreen() { super(Component.translatable("screen.syrevel-relics.celestial_travel")); }
	@Override public boolean isPauseScreen() { return false; }
	@Override public boolean shouldCloseOnEsc() { return false; }
	@Override public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) { CelestialTravelPresentation.render(context, width, height, 0F, false); }
	/**
	 * Closes when the presentation ends, the world unloads or the player dies, calling finish
	 * before clearing the screen.
	 */
	@Override public void tick() { if (minecraft == null) return; if (!CelestialTravelPresentation.active() || minecraft.level == null || minecraft.player == null || !minecraft.player.isAlive()) { CelestialTravelPresentation.finish(); minecraft.setScreen(null); } }
}
