package com.syrevel.relics.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * An eased resource bar; {@link ManaBarSky} draws the fill.
 */
final class ManaBar {
    private static final int HEIGHT = 9;
    private final Style style;

    private int value;
    private double shown;
    private long lastFrame;
    // Time of the last decrease; drives the flash.
    private long spentAt;

    /** The mana and faith bars share the easing but are drawn differently. */
    enum Style {
        MANA(1000),
        FAITH(1000);

        private final int maximum;

        Style(int maximum) {
            this.maximum = maximum;
        }
    }

    ManaBar(int initialMana) {
        this(initialMana, Style.MANA);
    }

    ManaBar(int initialValue, Style style) {
        this.style = style;
        reset(initialValue);
    }

    /**
     * Only a decrease records the flash time.
     */
    void update(int amount) {
        amount = Math.clamp(amount, 0, style.maximum);
        if (amount < value) {
            spentAt = System.nanoTime();
        }
        value = amount;
    }

    void snap() {
        shown = value;
        // A lastFrame of 0 means there was no previous frame.
        lastFrame = 0;
    }

    /** Starts a fresh quantity without easing from the previous value. */
    void reset(int amount) {
        value = Math.clamp(amount, 0, style.maximum);
        snap();
        spentAt = 0;
    }

    void render(GuiGraphicsExtractor g, int x, int y, int width) {
        long now = System.nanoTime();
        // dt is capped at 0.1 s so a stall cannot jump the bar. At 60 fps the gap closes by about
        // 18 % per frame (1 − e^−0.2).
        double dt = lastFrame == 0 ? 1.0 : Math.min(0.1, (now - lastFrame) / 1_000_000_000.0);
        lastFrame = now;
        shown += (value - shown) * (1.0 - Math.exp(-12.0 * dt));

        // For example, a width of 100 showing 500 of 1000 fills 50.
        int filled = (int) Math.round(width * shown / style.maximum);
        // The flash fades linearly over 400 ms. At 200 ms the pulse is 0.5, which gives alpha 50
        // below.
        double pulse = spentAt == 0 ? 0 : Math.max(0, 1.0 - (now - spentAt) / 400_000_000.0);

        g.nextStratum();
        if (style == Style.FAITH) {
            ManaBarSky.drawFaith(g, x, y, width, HEIGHT, filled, (int) (pulse * 100));
            return;
        }
        g.fill(x - 1, y - 1, x + width + 1, y + HEIGHT + 1, 0xFFB694DB);
        g.fill(x, y, x + width, y + HEIGHT, 0xFF241831);
        if (filled > 0) {
            g.nextStratum();
            ManaBarSky.draw(g, x, y, filled, HEIGHT);
        }
        // End caps above and below both ends.
        for (int side : new int[]{x - 3, x + width - 3}) {
            g.fill(side, y - 2, side + 6, y, 0xFFE4D3FF);
            g.fill(side, y + HEIGHT, side + 6, y + HEIGHT + 2, 0xFFE4D3FF);
        }

        // Flash the whole bar after a decrease.
        if (pulse > 0) {
            g.fill(x, y, x + width, y + HEIGHT, ((int) (pulse * 100) << 24) | 0x00F1DDFF);
        }
    }
}
