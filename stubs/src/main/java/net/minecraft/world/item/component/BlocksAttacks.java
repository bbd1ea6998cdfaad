// Stand-in for Minecraft's BlocksAttacks (shields): not the game, only what syrevel-relics calls.
package net.minecraft.world.item.component;

/** An item in use blocks attacks once it has been raised for the delay. */
public record BlocksAttacks(float blockDelaySeconds) {
    /** Ticks of use after which the raised item blocks. */
    public int blockDelayTicks() {
        return Math.round(blockDelaySeconds * 20.0F);
    }
}
