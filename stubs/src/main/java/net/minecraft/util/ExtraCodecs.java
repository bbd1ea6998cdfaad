// Stand-in for Minecraft's ExtraCodecs: not the game, only what syrevel-relics calls.
package net.minecraft.util;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

public class ExtraCodecs {
    /** Ids bound to values after start-up (codec types by id); an id and a value bind once. */
    public static class LateBoundIdMapper<I, V> {
        private final BiMap<I, V> idToValue = HashBiMap.create();

        public LateBoundIdMapper<I, V> put(I id, V value) {
            if (idToValue.containsKey(id)) throw new IllegalArgumentException("Duplicate id " + id);
            idToValue.put(id, value);
            return this;
        }

        public V getValue(I id) {
            return idToValue.get(id);
        }
    }
}
