/*
 * Stores a sword stack's owner (UUID plus display name) in the stack's custom-data component under
 * one key, and reads it back. assign writes the entry, and owner reads it. mayCast and the client
 * tooltip both go through owner, so a stack with no custom data or no decodable entry counts as
 * unowned.
 */
package com.syrevel.relics.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Ownership of the celestial sword is stored in the stack's custom data; only
 * the owner may draw its power, while an unowned sword is free for anyone.
 */
public final class HisouSwordOwnership {
    /**
     * Renaming this key makes every previously assigned stack read as unowned.
     */
    private static final String KEY = "celestial_hisou_owner";

    public record Owner(UUID id, String name) {
        /**
         * Both "id" and "name" are required fields, so an entry missing either one fails to
         * decode, and owner then returns null.
         */
        public static final Codec<Owner> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                UUIDUtil.CODEC.fieldOf("id").forGetter(Owner::id),
                Codec.STRING.fieldOf("name").forGetter(Owner::name)
        ).apply(instance, Owner::new));
    }

    private HisouSwordOwnership() {
    }

    /**
     * Replaces any earlier owner entry and leaves other custom-data keys untouched.
     */
    public static void assign(ItemStack stack, Owner owner) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag ->
                tag.store(KEY, Owner.CODEC, owner));
    }

    public static Owner owner(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? null : data.copyTag().read(KEY, Owner.CODEC).orElse(null);
    }

    /** True if the stack is free (unowned) or owned by this entity. */
    public static boolean mayCast(LivingEntity player, ItemStack stack) {
        Owner owner = owner(stack);
        // Only the UUID is compared, so a stored name that differs from the player's current name
        // does not block casting.
        return owner == null || owner.id().equals(player.getUUID());
    }

    /**
     * Must be called once during client setup for the owner line to appear; each further call
     * registers another listener and duplicates the line.
     */
    public static void initializeClient() {
        ItemTooltipCallback.EVENT.register((stack, context, flag, lines) -> {
            // The callback fires for every stack, so stacks that are not the sword are skipped.
            if (!HisouSwordItem.isHisouSword(stack)) {
                return;
            }
            Owner owner = owner(stack);
            if (owner != null) {
                lines.add(Component.translatable("tooltip.syrevel-relics.hisou_granted_to", owner.name())
                        .withStyle(ChatFormatting.GRAY));
            }
        });
    }
}
