// Stand-in for Minecraft's BlockSetType: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.world.level.block.SoundType;

public record BlockSetType(String name, SoundType soundType) {
    public static final BlockSetType STONE = new BlockSetType("stone", SoundType.STONE);
}
