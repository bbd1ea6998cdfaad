// Stand-in for Minecraft's LerpingBossEvent: not the game, only what syrevel-relics calls.
// A boss bar as the client shows it; its progress eases toward the last value the server set
// over 100 ms.
package net.minecraft.client.gui.components;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;

public class LerpingBossEvent extends BossEvent {
    private static final long LERP_MILLISECONDS = 100L;
    protected float targetPercent;
    protected long setTime;

    public LerpingBossEvent(UUID id, Component name, float progress, BossBarColor color, BossBarOverlay overlay) {
        super(id, name, color, overlay);
        this.targetPercent = progress;
        super.setProgress(progress);
        this.setTime = System.currentTimeMillis();
    }

    @Override
    public void setProgress(float progress) {
        super.setProgress(getProgress());
        this.targetPercent = progress;
        this.setTime = System.currentTimeMillis();
    }

    @Override
    public float getProgress() {
        float lerp = Mth.clamp((System.currentTimeMillis() - setTime) / (float) LERP_MILLISECONDS, 0.0F, 1.0F);
        return Mth.lerp(lerp, super.getProgress(), targetPercent);
    }
}
