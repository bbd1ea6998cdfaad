/*
 * Times how long the current tooltip has been shown and exposes a fade and reveal Frame to
 * rendering code on the same thread. begin keys the tooltip on its style, the text of the first
 * text component and any unlock masks, then restarts the clock if that key changes or if more than
 * 0.22 s pass between calls. It pushes a Frame into a ThreadLocal and returns a Scope; closing the
 * Scope restores the earlier frame, so scopes must be closed in nesting order. Outside any scope,
 * the readers report a fully shown frame.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.mixin.TooltipTextAccessor;

import java.util.List;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.resources.Identifier;

public final class TooltipTransition {
    public record Frame(double time, double opacity, double reveal) {
    }

    /**
     * Only the frame is per-thread; lastFrame, started and lastIdentity are plain statics shared
     * by all callers.
     */
    private static final ThreadLocal<Frame> ACTIVE = new ThreadLocal<>();
    private static long lastFrame;
    private static long started;
    private static String lastIdentity;

    private TooltipTransition() {
    }

    public static Scope begin(Identifier style, List<ClientTooltipComponent> components) {
        var identity = new StringBuilder(style.toString());
        for (ClientTooltipComponent component : components) {
            if (component instanceof TooltipTextAccessor text) {
                text.hisou$text().accept((index, textStyle, codepoint) -> {
                    identity.appendCodePoint(codepoint);
                    return true;
                });
                break;
            }
        }
        for (ClientTooltipComponent component : components) {
            if (component instanceof HakkeroTooltipUnlocks unlocks) {
                identity.append('/').append(unlocks.unlockedMask());
            }
        }
        long now = System.nanoTime();
        String key = identity.toString();
        if (!key.equals(lastIdentity) || now - lastFrame > 220_000_000L) {
            started = now;
        }
        lastIdentity = key;
        lastFrame = now;
        double time = (now - started) * 1.0E-9;
        var previous = ACTIVE.get();
        // Opacity finishes at 0.72 s and reveal at 0.90 s; at 0.36 s the opacity is smooth(0.5) =
        // 0.5.
        ACTIVE.set(new Frame(time, smooth(time / 0.72), smooth(time / 0.90)));
        return new Scope(previous);
    }

    static double smooth(double progress) {
        double p = Math.clamp(progress, 0.0, 1.0);
        // Quintic 6p⁵ − 15p⁴ + 10p³, which is 0 at 0, 1 at 1, and flat at both ends.
        return p * p * p * (p * (p * 6.0 - 15.0) + 10.0);
    }

    public static double opacity() {
        Frame frame = ACTIVE.get();
        return frame == null ? 1.0 : frame.opacity();
    }

    public static Frame frame() {
        Frame frame = ACTIVE.get();
        return frame == null ? new Frame(1.0, 1.0, 1.0) : frame;
    }

    public static int color(int argb) {
        // Scales only the alpha byte: 0x80 at opacity 0.5 becomes 64, and the RGB bits pass
        // through unchanged.
        return (int) Math.round((argb >>> 24) * opacity()) << 24 | argb & 0xFFFFFF;
    }

    public static final class Scope implements AutoCloseable {
        private final Frame previous;

        private Scope(Frame previous) {
            this.previous = previous;
        }

        @Override
        public void close() {
            if (previous == null) {
                ACTIVE.remove();
            } else {
                ACTIVE.set(previous);
            }
        }
    }
}
