// Stand-in for Minecraft's MobEffect: not the game, only what syrevel-relics calls.
// An effect's category, colour, the attribute modifiers it adds while active (scaled by
// amplifier + 1), and what it does on its ticks.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final Map<Holder<Attribute>, AttributeModifier> modifiers = new LinkedHashMap<>();

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() { return category; }
    public int getColor() { return color; }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, Identifier id, double amount, AttributeModifier.Operation operation) {
        modifiers.put(attribute, new AttributeModifier(id, amount, operation));
        return this;
    }

    public void addAttributeModifiers(AttributeMap attributes, int amplifier) {
        modifiers.forEach((attribute, template) -> {
            AttributeInstance instance = attributes.getInstance(attribute);
            if (instance != null) {
                instance.removeModifier(template.id());
                instance.addPermanentModifier(new AttributeModifier(template.id(), template.amount() * (amplifier + 1), template.operation()));
            }
        });
    }

    public void removeAttributeModifiers(AttributeMap attributes) {
        modifiers.forEach((attribute, template) -> {
            AttributeInstance instance = attributes.getInstance(attribute);
            if (instance != null) instance.removeModifier(template.id());
        });
    }

    /** Whether this tick (remaining duration, amplifier) is one the effect acts on. */
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { return false; }

    /** Acts on the entity; false ends the effect. */
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) { return true; }

    public void onEffectStarted(LivingEntity entity, int amplifier) {}
}
