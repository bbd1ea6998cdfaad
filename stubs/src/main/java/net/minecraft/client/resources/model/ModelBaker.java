// Stand-in for Minecraft's ModelBaker: not the game, only what syrevel-relics calls.
package net.minecraft.client.resources.model;

import net.minecraft.resources.Identifier;

/** Gives baking code the resolved models it marked as dependencies. */
public interface ModelBaker {
    ResolvedModel getModel(Identifier id);
}
