// Stand-in for Minecraft's KeyboardInput: not the game, only what syrevel-relics calls.
// Each tick reads the held state of the movement key mappings.
package net.minecraft.client.player;

import net.minecraft.client.Options;
import net.minecraft.world.entity.player.Input;

public class KeyboardInput extends ClientInput {
    private final Options options;

    public KeyboardInput(Options options) {
        this.options = options;
    }

    @Override
    public void tick() {
        keyPresses = new Input(options.keyUp.isDown(), options.keyDown.isDown(), options.keyLeft.isDown(), options.keyRight.isDown(),
                options.keyJump.isDown(), options.keyShift.isDown(), options.keySprint.isDown());
    }
}
