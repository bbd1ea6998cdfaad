// Stand-in for Minecraft's EntityDataAccessor: not the game, only what syrevel-relics calls.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
    @Override public boolean equals(Object o) { return o instanceof EntityDataAccessor<?> other && id == other.id; }
    @Override public int hashCode() { return id; }
}
