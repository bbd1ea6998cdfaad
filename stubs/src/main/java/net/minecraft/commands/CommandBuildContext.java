// Stand-in for Minecraft's CommandBuildContext: not the game, only what syrevel-relics calls.
package net.minecraft.commands;

import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlagSet;

public interface CommandBuildContext extends HolderLookup.Provider {
    FeatureFlagSet enabledFeatures();

    static CommandBuildContext simple(HolderLookup.Provider registries, FeatureFlagSet features) {
        return new CommandBuildContext() {
            @Override public <T> Optional<? extends HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
                // The lookup is passed through unfiltered here; the game's version filters each
                // lookup by the enabled features.
                return registries.lookup(key);
            }

            @Override public FeatureFlagSet enabledFeatures() { return features; }
        };
    }
}
