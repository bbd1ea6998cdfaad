package com.syrevel.relics;

import com.mojang.blaze3d.platform.InputConstants;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.client.KeyMapping;

/** The client's mouse buttons and sneak key as a player presses them, and the ticks that carry them to the server. */
public final class Keys {
    private Keys() {}

    /** A mouse button (0 attacks, 1 uses) clicked on the client, and the ticks in which the server takes what it sent. */
    public static void click(int button) {
        var game = StandInLauncher.boot(false);
        KeyMapping.click(InputConstants.Type.MOUSE, button);
        game.tick();
        game.tick();
    }

    /** The sneak key goes down or up; the client sends it in its next tick. */
    public static void sneak(boolean down) {
        KeyMapping.set(InputConstants.Type.KEYSYM, InputConstants.KEY_LSHIFT, down);
        StandInLauncher.boot(false).tick();
    }
}
