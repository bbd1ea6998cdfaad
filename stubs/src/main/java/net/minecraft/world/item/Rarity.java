// Stand-in for Minecraft's Rarity: not the game, only what syrevel-relics calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import java.util.Locale;
import net.minecraft.ChatFormatting;

public enum Rarity {
    COMMON(ChatFormatting.WHITE),
    UNCOMMON(ChatFormatting.YELLOW),
    RARE(ChatFormatting.AQUA),
    EPIC(ChatFormatting.LIGHT_PURPLE);

    /**
     * An unknown name throws from valueOf in this stub, where Minecraft's codec returns an error
     * result instead.
     */
    public static final Codec<Rarity> CODEC = Codec.STRING.xmap(name -> valueOf(name.toUpperCase(Locale.ROOT)),
            rarity -> rarity.name().toLowerCase(Locale.ROOT));

    private final ChatFormatting color;

    Rarity(ChatFormatting color) {
        this.color = color;
    }

    public ChatFormatting color() { return color; }
}
