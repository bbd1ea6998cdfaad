// Stand-in for Minecraft's EntityDataSerializer: not the game, only what syrevel-relics calls.
// The stand-in keeps synched values in memory (nothing goes over a wire), so a serializer only
// says how a stored value is copied.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

public interface EntityDataSerializer<T> {
    T copy(T value);

    default EntityDataAccessor<T> createAccessor(int id) { return new EntityDataAccessor<>(id, this); }

    static <T> EntityDataSerializer<T> forValueType() {
        return of(UnaryOperator.identity());
    }

    static <T> EntityDataSerializer<T> of(UnaryOperator<T> copier) {
        return copier::apply;
    }
}
