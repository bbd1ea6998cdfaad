/*
 * Splits a face along its height into tiles so its texture keeps its aspect ratio, mirroring every
 * second tile so that neighbouring tiles meet at matching edges.
 */
package com.syrevel.relics.client.render.item;

import java.util.ArrayList;
import java.util.List;

public final class GoheiHandleUv {
    /**
     * from and to are fractions along the face height; v0 and v1 are the texture range for that
     * tile.
     */
    public record Tile(double from, double to, double v0, double v1) {
    }

    private GoheiHandleUv() {
    }

    public static List<Tile> tiles(double width, double height, double u0, double v0,
                                   double u1, double v1) {
        double uSpan = Math.abs(u1 - u0);
        double vSpan = Math.abs(v1 - v0);
        // Written as a negation so that NaN inputs are rejected too.
        if (!(width > 0.0 && height > 0.0 && uSpan > 0.0 && vSpan > 0.0)) {
            throw new IllegalArgumentException("Wood face dimensions and UV area must be positive");
        }

        // Example: width 1, height 3, uSpan 4, vSpan 8 give 1.5 repeats, so two tiles. Tile 0
        // spans 0 to 0.667 with full v0 to v1; tile 1 spans 0.667 to 1 with amount 0.5, mirrored
        // from v1 halfway toward v0.
        double repeats = height / width * uSpan / vSpan;
        int count = (int) Math.ceil(repeats);
        ArrayList<Tile> tiles = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            double from = i / repeats;
            double to = Math.min(1.0, (i + 1) / repeats);
            double amount = Math.min(1.0, (to - from) * repeats);
            boolean mirror = (i & 1) != 0;
            double start = mirror ? v1 : v0;
            double end = start + (mirror ? v0 - v1 : v1 - v0) * amount;
            tiles.add(new Tile(from, to, start, end));
        }
        // Returns an unmodifiable list.
        return List.copyOf(tiles);
    }
}
