// Stand-in for Minecraft's Fluid: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState defaultState;

    protected Fluid() {
        this.defaultState = new FluidState(this, 0);
    }

    public FluidState defaultFluidState() { return defaultState; }

    public boolean isEmpty() { return this == Fluids.EMPTY; }
}
