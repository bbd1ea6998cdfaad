// Stand-in for Minecraft's TagEntry: not the game, only what syrevel-relics calls.
// One line of a tag file: an element id or "#tag", required unless made optional.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

public record TagEntry(Identifier id, boolean tag, boolean required) {
    public static TagEntry element(Identifier id) { return new TagEntry(id, false, true); }

    @Override public String toString() { return (tag ? "#" : "") + id + (required ? "" : "?"); }
}
