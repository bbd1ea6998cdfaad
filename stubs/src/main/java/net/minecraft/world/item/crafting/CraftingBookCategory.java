// Stand-in for Minecraft's CraftingBookCategory: not the game, only what syrevel-relics calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import java.util.Locale;

public enum CraftingBookCategory {
    BUILDING, REDSTONE, EQUIPMENT, MISC;

    public static final Codec<CraftingBookCategory> CODEC = Codec.STRING.xmap(
            name -> valueOf(name.toUpperCase(Locale.ROOT)), category -> category.name().toLowerCase(Locale.ROOT));
}
