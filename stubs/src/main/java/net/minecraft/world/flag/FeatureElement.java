// Stand-in for Minecraft's FeatureElement: not the game, only what syrevel-relics calls.
package net.minecraft.world.flag;

public interface FeatureElement {
    FeatureFlagSet requiredFeatures();

    default boolean isEnabled(FeatureFlagSet enabled) {
        return requiredFeatures().isSubsetOf(enabled);
    }
}
