// Stand-in for Minecraft's TagValueOutput: not the game, only what syrevel-relics calls.
// Saved values kept by key in memory; asInput() reads them back.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;

public class TagValueOutput implements ValueOutput {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * The codec is ignored and the object itself is kept, whereas the game encodes the value with
     * the codec into a tag.
     */
    @Override public <T> void store(String key, Codec<T> codec, T value) { values.put(key, value); }
    @Override public <T> void storeNullable(String key, Codec<T> codec, T value) {
        if (value != null) store(key, codec, value);
    }
    @Override public void putBoolean(String key, boolean value) { values.put(key, value); }
    @Override public void putInt(String key, int value) { values.put(key, value); }
    @Override public void putLong(String key, long value) { values.put(key, value); }
    @Override public void putFloat(String key, float value) { values.put(key, value); }
    @Override public void putDouble(String key, double value) { values.put(key, value); }
    @Override public void putString(String key, String value) { values.put(key, value); }

    public Map<String, Object> values() { return values; }

    public ValueInput asInput() { return new TagValueInput(new LinkedHashMap<>(values)); }
}
