// Stand-in for Minecraft's MusicManager: not the game, only what syrevel-relics calls.
// Keeps the background track that is playing (no audio); tick() is where the game would pick the next one.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class MusicManager {
    private final SoundManager soundManager;
    private SoundInstance currentMusic;

    public MusicManager(SoundManager soundManager) {
        this.soundManager = soundManager;
    }

    public void tick() {
        if (currentMusic != null && !soundManager.isActive(currentMusic)) currentMusic = null;
    }

    public void startPlaying(SoundInstance music) {
        stopPlaying();
        currentMusic = music;
        soundManager.play(music);
    }

    public void stopPlaying() {
        if (currentMusic != null) soundManager.stop(currentMusic);
        currentMusic = null;
    }

    public boolean isPlayingMusic() { return currentMusic != null; }
}
