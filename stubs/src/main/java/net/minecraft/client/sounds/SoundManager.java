// Stand-in for Minecraft's SoundManager: not the game, only what syrevel-relics calls.
// Nothing is heard: it keeps the instances that are playing, ticks the tickable ones each client
// tick and drops those that stopped (a sound that does not loop ends after that tick).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) {
        if (!sound.canPlaySound() || playing.contains(sound)) return;
        if (sound instanceof TickableSoundInstance tickable && tickable.isStopped()) return;
        if (sound.getVolume() <= 0.0F && !sound.canStartSilent()) return;
        playing.add(sound);
    }

    public void stop(SoundInstance sound) { playing.remove(sound); }

    public void stop() { playing.clear(); }

    public boolean isActive(SoundInstance sound) { return playing.contains(sound); }

    public List<SoundInstance> playing() { return Collections.unmodifiableList(playing); }

    public void tick(boolean paused) {
        if (paused) return;
        for (SoundInstance sound : List.copyOf(playing)) {
            if (sound instanceof TickableSoundInstance tickable) {
                tickable.tick();
                if (tickable.isStopped()) playing.remove(sound);
            } else if (!sound.isLooping()) {
                playing.remove(sound);
            }
        }
    }
}
