// Stand-in for Minecraft's ResolvableModel: not the game, only what syrevel-relics calls.
package net.minecraft.client.resources.model;

import net.minecraft.resources.Identifier;

/** Something that names the models it needs, so they are loaded before baking. */
public interface ResolvableModel {
    void resolveDependencies(Resolver resolver);

    interface Resolver {
        void markDependency(Identifier id);
    }
}
