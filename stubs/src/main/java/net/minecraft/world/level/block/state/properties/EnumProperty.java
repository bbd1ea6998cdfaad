// Stand-in for Minecraft's EnumProperty: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    private EnumProperty(String name, Class<T> type, List<T> values) {
        super(name, type);
        this.values = List.copyOf(values);
    }

    @SafeVarargs
    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> type, T... values) {
        return new EnumProperty<>(name, type, values.length == 0 ? Arrays.asList(type.getEnumConstants()) : Arrays.asList(values));
    }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> type, List<T> values) {
        return new EnumProperty<>(name, type, values);
    }

    @Override public List<T> getPossibleValues() { return values; }
    /**
     * Names are the lowercased constant names here, while Minecraft's EnumProperty uses each
     * value's serialized name.
     */
    @Override public String getName(T value) { return value.name().toLowerCase(Locale.ROOT); }
}
