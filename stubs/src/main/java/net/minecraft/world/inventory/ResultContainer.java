// Stand-in for Minecraft's ResultContainer: not the game, only what syrevel-relics calls.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;

public class ResultContainer extends SimpleContainer {
    public ResultContainer() {
        super(1);
    }
}
