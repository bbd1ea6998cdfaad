// Stand-in for Minecraft's Advancement: not the game, only what syrevel-relics calls.
package net.minecraft.advancements;

import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.Identifier;

/** Its parent and the names of the criteria that complete it. */
public record Advancement(Optional<Identifier> parent, Set<String> criteria) {
}
