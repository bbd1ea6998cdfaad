// Stand-in for Minecraft's AttributeMap: not the game, only what syrevel-relics calls.
// Instances made on first use from the type's supplier; a change is passed to the owner.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private Consumer<AttributeInstance> onChange = instance -> {};

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    public void setOnChange(Consumer<AttributeInstance> onChange) { this.onChange = onChange; }

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) {
            instance = supplier.createInstance(changed -> onChange.accept(changed), attribute);
            if (instance != null) attributes.put(attribute, instance);
        }
        return instance;
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute) != null || supplier.hasAttribute(attribute);
    }
    public boolean hasModifier(Holder<Attribute> attribute, Identifier id) {
        AttributeInstance instance = attributes.get(attribute);
        return instance != null && instance.hasModifier(id);
    }
    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance != null ? instance.getValue() : supplier.getValue(attribute);
    }
    public double getBaseValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance != null ? instance.getBaseValue() : supplier.getBaseValue(attribute);
    }

    /** Takes the base values and permanent modifiers of another map (a player back from the End). */
    public void assignAllValues(AttributeMap other) {
        other.attributes.values().forEach(source -> {
            AttributeInstance target = getInstance(source.getAttribute());
            if (target != null) target.replaceFrom(source);
        });
    }

    /** Takes only the base values of another map (a player respawned after dying). */
    public void assignBaseValues(AttributeMap other) {
        other.attributes.values().forEach(source -> {
            AttributeInstance target = getInstance(source.getAttribute());
            if (target != null) target.setBaseValue(source.getBaseValue());
        });
    }
}
