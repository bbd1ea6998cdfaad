/*
 * A debug stick that adds a hidden +64 entity interaction range in the main hand. Using it toggles
 * time through MobAggroDebug only while the stack is in time mode; otherwise it passes.
 */
package com.syrevel.relics.item;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.skill.MobAggroDebug;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

public final class MobDebugStickItem extends Item {
    public MobDebugStickItem(Properties settings) {
        // The modifier is added to whatever properties are passed in, so every instance gets the
        // reach. Display.hidden keeps it off the tooltip.
        super(settings.attributes(ItemAttributeModifiers.builder()
                .add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(
                        SyrevelRelics.id("debug_stick_reach"), 64.0,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND,
                        ItemAttributeModifiers.Display.hidden())
                .build()));
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        return Integer.MAX_VALUE;
    }

    @Override
    public InteractionResult use(Level world, Player player, InteractionHand hand) {
        // PASS leaves the click to other interactions when the stack is not in time mode.
        return MobAggroDebug.timeMode(player.getItemInHand(hand))
                ? MobAggroDebug.toggleTime(player, hand)
                : InteractionResult.PASS;
    }
}
