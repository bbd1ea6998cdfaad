// Stand-in for Minecraft's TextureSlots: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.block.model;

import java.util.Map;
import net.minecraft.resources.Identifier;

/** A model's texture variables, resolved to texture ids. */
public record TextureSlots(Map<String, Identifier> resolvedValues) {
}
