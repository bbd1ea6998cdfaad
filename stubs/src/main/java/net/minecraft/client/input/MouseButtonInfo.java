// Stand-in for Minecraft's MouseButtonInfo: not the game, only what syrevel-relics calls.
package net.minecraft.client.input;

/** Which mouse button (0 left, 1 right) and the modifier keys held with it. */
public record MouseButtonInfo(int button, int modifiers) {
}
