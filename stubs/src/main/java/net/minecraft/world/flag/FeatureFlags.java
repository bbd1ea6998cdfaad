// Stand-in for Minecraft's FeatureFlags: not the game, only what syrevel-relics calls.
package net.minecraft.world.flag;

public final class FeatureFlags {
    public static final FeatureFlag VANILLA = new FeatureFlag("minecraft:vanilla", 1L);
    public static final FeatureFlagSet DEFAULT_FLAGS = FeatureFlagSet.of(VANILLA);

    private FeatureFlags() {}
}
