// Stand-in for Minecraft's TagBuilder: not the game, only what syrevel-relics calls.
package net.minecraft.tags;

import java.util.ArrayList;
import java.util.List;

public final class TagBuilder {
    private final List<TagEntry> entries = new ArrayList<>();

    public static TagBuilder create() { return new TagBuilder(); }

    public TagBuilder add(TagEntry entry) {
        entries.add(entry);
        return this;
    }

    public List<TagEntry> build() { return List.copyOf(entries); }
}
