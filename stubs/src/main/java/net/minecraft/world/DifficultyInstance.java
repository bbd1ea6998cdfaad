// Stand-in for Minecraft's DifficultyInstance: not the game, only what syrevel-relics calls.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    /** The local difficulty grows with the world's day count, the chunk's inhabited time and the moon. */
    public DifficultyInstance(Difficulty base, long dayTime, long inhabitedTime, float moonBrightness) {
        this.base = base;
        if (base == Difficulty.PEACEFUL) {
            effectiveDifficulty = 0.0F;
        } else {
            float days = Math.clamp((dayTime - 72000.0F) / 1440000.0F, 0.0F, 1.0F) * 0.25F;
            float local = Math.clamp(inhabitedTime / 3600000.0F, 0.0F, 1.0F) * (base == Difficulty.HARD ? 1.0F : 0.75F)
                    + Math.clamp(moonBrightness * 0.25F, 0.0F, days);
            if (base == Difficulty.EASY) local *= 0.5F;
            effectiveDifficulty = base.getId() * (0.75F + days + local);
        }
    }

    public Difficulty getDifficulty() { return base; }
    public float getEffectiveDifficulty() { return effectiveDifficulty; }
    public boolean isHarderThan(float value) { return effectiveDifficulty > value; }
}
