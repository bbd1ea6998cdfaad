// Stand-in for Minecraft's FluidState: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid type;
    private final int amount;

    FluidState(Fluid type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Fluid getType() { return type; }
    public boolean isEmpty() { return type.isEmpty(); }
}
