// Stand-in for Minecraft's Stat: not the game, only what syrevel-relics calls.
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) {
    @Override public boolean equals(Object o) { return this == o; }

    @Override public int hashCode() { return System.identityHashCode(this); }

    @Override public String toString() { return type + ":" + value; }
}
