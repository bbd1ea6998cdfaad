// Stand-in for Minecraft's FeatureFlagSet: not the game, only what syrevel-relics calls.
package net.minecraft.world.flag;

public record FeatureFlagSet(long mask) {
    public static FeatureFlagSet of(FeatureFlag... flags) {
        long mask = 0;
        for (FeatureFlag flag : flags) mask |= flag.mask();
        return new FeatureFlagSet(mask);
    }

    public boolean isSubsetOf(FeatureFlagSet other) {
        return (mask & ~other.mask) == 0;
    }
}
