// Stand-in for DataFixerUpper's MapLike: not the library, only what syrevel-relics calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.stream.Stream;

public interface MapLike<T> {
    T get(String key);

    Stream<Pair<T, T>> entries();
}
