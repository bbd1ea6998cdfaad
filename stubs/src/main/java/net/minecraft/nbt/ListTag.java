// Stand-in for Minecraft's ListTag: not the game, only what syrevel-relics calls.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;

    public ListTag() {
        this(new ArrayList<>());
    }

    ListTag(List<Tag> list) {
        this.list = list;
    }

    @Override public Tag get(int index) { return list.get(index); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int index, Tag tag) { return list.set(index, tag); }
    @Override public void add(int index, Tag tag) { list.add(index, tag); }
    @Override public Tag remove(int index) { return list.remove(index); }

    @Override public ListTag copy() {
        var copy = new ArrayList<Tag>(list.size());
        for (Tag tag : list) copy.add(tag.copy());
        return new ListTag(copy);
    }

    @Override public String toString() { return list.toString(); }
}
