// Stand-in for Minecraft's TooltipFlag: not the game, only what syrevel-relics calls.
package net.minecraft.world.item;

public interface TooltipFlag {
    Default NORMAL = new Default(false, false);
    Default ADVANCED = new Default(true, false);

    boolean isAdvanced();

    boolean isCreative();

    record Default(boolean advanced, boolean creative) implements TooltipFlag {
        @Override public boolean isAdvanced() { return advanced; }
        @Override public boolean isCreative() { return creative; }
    }
}
