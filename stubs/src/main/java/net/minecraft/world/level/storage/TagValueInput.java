// Stand-in for Minecraft's TagValueInput: not the game, only what syrevel-relics calls.
// Reads values by key; a missing key or one of another kind gives the fallback.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Map;
import java.util.Optional;

public class TagValueInput implements ValueInput {
    private final Map<String, Object> values;

    public TagValueInput(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * The codec is ignored and the stored object is cast unchecked, so a value of the wrong type
     * fails only where it is used; the game decodes the tag with the codec.
     */
    @SuppressWarnings("unchecked")
    @Override public <T> Optional<T> read(String key, Codec<T> codec) { return Optional.ofNullable((T) values.get(key)); }
    @Override public boolean getBooleanOr(String key, boolean fallback) { return values.get(key) instanceof Boolean b ? b : fallback; }
    @Override public int getIntOr(String key, int fallback) { return values.get(key) instanceof Number n ? n.intValue() : fallback; }
    @Override public long getLongOr(String key, long fallback) { return values.get(key) instanceof Number n ? n.longValue() : fallback; }
    @Override public float getFloatOr(String key, float fallback) { return values.get(key) instanceof Number n ? n.floatValue() : fallback; }
    @Override public double getDoubleOr(String key, double fallback) { return values.get(key) instanceof Number n ? n.doubleValue() : fallback; }
    @Override public String getStringOr(String key, String fallback) { return values.get(key) instanceof String s ? s : fallback; }
}
