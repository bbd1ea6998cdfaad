// Stand-in for Minecraft's ItemAttributeModifiers: not the game, only what syrevel-relics calls.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record ItemAttributeModifiers(List<Entry> modifiers) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of());

    public static Builder builder() {
        return new Builder();
    }

    public void forEach(EquipmentSlotGroup group, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        for (Entry entry : modifiers) if (entry.slot().equals(group)) action.accept(entry.attribute(), entry.modifier());
    }

    public void forEach(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        for (Entry entry : modifiers) if (entry.slot().test(slot)) action.accept(entry.attribute(), entry.modifier());
    }

    /** The attribute's value from base after this item's modifiers for that slot. */
    public double compute(Holder<Attribute> attribute, double base, EquipmentSlot slot) {
        double value = base;
        for (Entry entry : modifiers) {
            if (!entry.slot().test(slot) || !entry.attribute().equals(attribute)) continue;
            double amount = entry.modifier().amount();
            value += switch (entry.modifier().operation()) {
                case ADD_VALUE -> amount;
                case ADD_MULTIPLIED_BASE -> amount * base;
                case ADD_MULTIPLIED_TOTAL -> amount * value;
            };
        }
        return value;
    }

    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot, Display display) {
    }

    /**
     * Only the default and hidden displays exist in this stub; Minecraft also has one that
     * replaces the tooltip text.
     */
    public sealed interface Display {
        static Display attributeModifiers() { return Default.INSTANCE; }

        static Display hidden() { return Hidden.INSTANCE; }

        record Default() implements Display {
            static final Default INSTANCE = new Default();
        }

        record Hidden() implements Display {
            static final Hidden INSTANCE = new Hidden();
        }
    }

    public static final class Builder {
        private final List<Entry> entries = new ArrayList<>();

        public Builder add(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
            return add(attribute, modifier, slot, Display.attributeModifiers());
        }

        public Builder add(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot, Display display) {
            entries.add(new Entry(attribute, modifier, slot, display));
            return this;
        }

        public ItemAttributeModifiers build() {
            return new ItemAttributeModifiers(List.copyOf(entries));
        }
    }
}
