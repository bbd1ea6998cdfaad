// Stand-in for Minecraft's Consumables: not the game, only what syrevel-relics calls.
package net.minecraft.world.item.component;

import net.minecraft.world.item.ItemUseAnimation;

public final class Consumables {
    public static final Consumable DEFAULT_FOOD = defaultFood().build();

    private Consumables() {}

    public static Consumable.Builder defaultFood() {
        return Consumable.builder().consumeSeconds(Consumable.DEFAULT_CONSUME_SECONDS).animation(ItemUseAnimation.EAT);
    }
}
