// Stand-in for Minecraft's Input: not the game, only what syrevel-relics calls.
// The keys the client last sent for its player.
package net.minecraft.world.entity.player;

public record Input(boolean forward, boolean backward, boolean left, boolean right, boolean jump, boolean shift, boolean sprint) {
    public static final Input EMPTY = new Input(false, false, false, false, false, false, false);
}
