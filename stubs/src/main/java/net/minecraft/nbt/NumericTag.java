// Stand-in for Minecraft's NumericTag: not the game, only what syrevel-relics calls.
package net.minecraft.nbt;

import java.util.Optional;

public interface NumericTag extends Tag {
    Number box();

    @Override default Optional<Number> asNumber() { return Optional.of(box()); }
}
