// Stand-in for Minecraft's AttributeSupplier: not the game, only what syrevel-relics calls.
// The default base values of a type's attributes; a LivingEntity's map starts from them.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> baseValues;

    AttributeSupplier(Map<Holder<Attribute>, Double> baseValues) {
        this.baseValues = Map.copyOf(baseValues);
    }

    public static Builder builder() { return new Builder(); }

    public boolean hasAttribute(Holder<Attribute> attribute) { return baseValues.containsKey(attribute); }

    public double getBaseValue(Holder<Attribute> attribute) {
        Double value = baseValues.get(attribute);
        if (value == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return value;
    }

    /**
     * Returns the stored base value unchanged, unlike Minecraft, whose supplier reads it through
     * an attribute instance, so its modifiers apply and a ranged attribute clamps it.
     */
    public double getValue(Holder<Attribute> attribute) { return getBaseValue(attribute); }

    public AttributeInstance createInstance(Consumer<AttributeInstance> onDirty, Holder<Attribute> attribute) {
        if (!hasAttribute(attribute)) return null;
        AttributeInstance instance = new AttributeInstance(attribute, onDirty);
        instance.baseValue = baseValues.get(attribute);
        return instance;
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> baseValues = new LinkedHashMap<>();

        public Builder add(Holder<Attribute> attribute) { return add(attribute, attribute.value().getDefaultValue()); }
        public Builder add(Holder<Attribute> attribute, double value) {
            baseValues.put(attribute, value);
            return this;
        }
        public AttributeSupplier build() { return new AttributeSupplier(baseValues); }
    }
}
