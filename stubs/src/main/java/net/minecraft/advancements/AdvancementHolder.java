// Stand-in for Minecraft's AdvancementHolder: not the game, only what syrevel-relics calls.
package net.minecraft.advancements;

import net.minecraft.resources.Identifier;

public record AdvancementHolder(Identifier id, Advancement value) {
    @Override public boolean equals(Object o) {
        return o instanceof AdvancementHolder other && id.equals(other.id);
    }

    @Override public int hashCode() { return id.hashCode(); }

    @Override public String toString() { return id.toString(); }
}
