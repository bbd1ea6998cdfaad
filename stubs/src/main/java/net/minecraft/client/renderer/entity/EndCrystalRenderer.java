// Stand-in for Minecraft's EndCrystalRenderer: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.entity;

public class EndCrystalRenderer {
    /** The crystal's bob height (blocks, relative) at the given age. */
    public static float getY(float ageInTicks) {
        float wave = (float) Math.sin(ageInTicks * 0.2F) / 2.0F + 0.5F;
        wave = (wave * wave + wave) * 0.4F;
        return wave - 1.4F;
    }
}
