// Stand-in for Minecraft's TickableSoundInstance: not the game, only what syrevel-relics calls.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
