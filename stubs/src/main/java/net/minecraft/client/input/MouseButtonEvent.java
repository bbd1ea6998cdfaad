// Stand-in for Minecraft's MouseButtonEvent: not the game, only what syrevel-relics calls.
package net.minecraft.client.input;

/** A mouse button pressed at a place on the GUI. */
public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public int button() {
        return buttonInfo.button();
    }

    /** Shift held with the button (GLFW's shift modifier bit). */
    public boolean hasShiftDown() {
        return (buttonInfo.modifiers() & 1) != 0;
    }
}
