// Stand-in for Minecraft's StateHolder: not the game, only what syrevel-relics calls.
// A state is one combination of property values; setValue answers the interned neighbour state.
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    private Map<Map<Property<?>, Comparable<?>>, S> table;

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    void setTable(Map<Map<Property<?>, Comparable<?>>, S> table) { this.table = table; }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        var key = new java.util.HashMap<>(values);
        key.put(property, value);
        // An unchanged value is still looked up in the table, where Minecraft returns this state
        // at once, so setTable must run first.
        return table.get(key);
    }

    @Override public String toString() {
        StringBuilder out = new StringBuilder(String.valueOf(owner));
        if (!values.isEmpty()) {
            out.append('[');
            // Values print by their own toString, not by the property's getName as Minecraft does.
            values.forEach((p, v) -> out.append(p.getName()).append('=').append(v).append(','));
            out.setCharAt(out.length() - 1, ']');
        }
        return out.toString();
    }
}
