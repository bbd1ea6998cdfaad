/*
 * Declares the Laevatain sword item and a static factory for its held-item attribute modifiers;
 * the constructor only passes its properties on to Item.
 */
package com.syrevel.relics.item;

import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * Laevatain: a melee sword. LivingEntityMixin lets its main-hand hits ignore the hurt cooldown.
 */
public class LaevatainItem extends Item {

    public LaevatainItem(Item.Properties settings) {
        super(settings);
    }

    /** Attack damage 1 + 20 = 21 and attack speed 4.0 - 2.4 = 1.6, in the main hand only. */
    public static ItemAttributeModifiers createAttributeModifiers() {
        // Uses the base attack damage and speed ids that Item declares, which vanilla tooltips
        // treat as the weapon's own stats and show as totals with the player's base value
        // included. Both modifiers are tied to MAINHAND, so holding the sword in the off hand adds
        // neither.
        return ItemAttributeModifiers.builder()
                .add(
                        Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(
                                BASE_ATTACK_DAMAGE_ID, 20.0, AttributeModifier.Operation.ADD_VALUE
                        ),
                        EquipmentSlotGroup.MAINHAND
                )
                .add(
                        Attributes.ATTACK_SPEED,
                        new AttributeModifier(
                                BASE_ATTACK_SPEED_ID, -2.4, AttributeModifier.Operation.ADD_VALUE
                        ),
                        EquipmentSlotGroup.MAINHAND
                )
                .build();
    }
}
