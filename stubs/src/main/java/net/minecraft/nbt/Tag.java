// Stand-in for Minecraft's Tag (NBT): not the game, only what syrevel-relics calls.
package net.minecraft.nbt;

import java.util.Optional;

public interface Tag {
    Tag copy();

    default Optional<String> asString() { return Optional.empty(); }

    default Optional<Number> asNumber() { return Optional.empty(); }
}
