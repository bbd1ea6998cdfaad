/*
 * Computes animated RGB colours for text carrying the Hakkero spell tag, choosing the mode from
 * the tag's last character.
 */
package com.syrevel.relics.client;

import java.awt.Color;

/// Animated colours for Hakkero spell text: a pulsing pink or one of two pastel rainbows.
public final class HakkeroSpellText {
   public static boolean marked(String tag) { return tag != null && tag.startsWith("syrevel-relics:hakkero_spell_"); }
   public static int color(String tag, int index) {
      double time = System.nanoTime() / 1_000_000_000d;
      // The mode is 0 or 1 for a tag ending in that digit, else 2; time is in seconds from
      // nanoTime.
      return color(tag.endsWith("0") ? 0 : tag.endsWith("1") ? 1 : 2, time, index);
   }
   public static int color(int mode, double time, double index) {
      if (mode == 0) { double mix = .5 + .5 * Math.sin(time * 2 - index * .28);
         // Red is fixed at 255, while green (95 to 185) and blue (169 to 233) follow one sine,
         // phase-shifted 0.28 per index so the pulse travels along the text.
         return 0xff0000 | (int) (95 + mix * 90) << 8 | (int) (169 + mix * 64); }
      float saturation = mode == 1 ? .24f : .44f;
      // Hue cycles every 1/0.12 seconds and steps 0.035 per index; mode 1 is paler, and the alpha
      // from HSBtoRGB is masked off.
      return Color.HSBtoRGB((float) ((time * .12 + index * .035) % 1), saturation, 1) & 0xffffff;
   }
}
