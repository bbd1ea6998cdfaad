/*
 * Draws the Bagua glyph on a pose stack that is moved to (x, y), scaled so the 29-unit octagon
 * radius becomes d, and slowly turned with time. The eight octagon edges and trigrams are drawn
 * first. Then a further opposite rotation is applied and the taiji is filled row by row. The
 * private line helper turns any segment into one stretched, rotated unit fill.
 */
package com.syrevel.relics.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/// Procedural Bagua: eight trigrams inside an octagon around a counter-rotating taiji.
final class HakkeroTooltipArt {
    static void bagua(GuiGraphicsExtractor g, double x, double y, double d, double time, double alpha) {
        g.pose().pushMatrix();
        try {
            g.pose().translate((float)x, (float)y);
            float scale = (float)(d/29.0);
            g.pose().scale(scale, scale);
            g.pose().rotate((float)(time*.17));
            // Alpha arrives as a 0..1 fraction and is clamped before becoming a byte, so ink keeps
            // its RGB and only the top byte varies.
            double a = 255*Math.clamp(alpha, 0, 1);
            int ink = ((int)a << 24) | 0xD8D2E6;
            double r = 29.0;
            for (int i=0;i<8;i++) {
                // Starting at π/8 puts the octagon vertices between the eight π/4 directions, so
                // each edge midpoint lines up with one trigram direction.
                double t0=Math.PI/8 + i*Math.PI/4, t1 = t0+Math.PI/4;
                line(g, Math.cos(t0)*r, Math.sin(t0)*r, Math.cos(t1)*r, Math.sin(t1)*r, 1.0, ink);
                g.pose().pushMatrix();
                g.pose().rotate((float)(i*Math.PI/4));
                // Each bit of i selects a solid or broken bar of the trigram.
                for (int row=0; row<3; row++) {
                    // Bars sit at y = -25, -21 and -17, each 2 units tall; for example i = 5
                    // (binary 101) gives broken rows 0 and 2 and a solid row 1.
                    int yy=-25+row*4; if ((i & (1 << row))==0) g.fill(-6,yy,6,yy+2,ink); else { g.fill(-6,yy,-2,yy+2,ink); g.fill(2,yy,6,yy+2,ink); }
                }
                g.pose().popMatrix();
            }
            // This rotation of -0.34·time on top of the earlier +0.17·time makes the taiji turn
            // backwards at the same rate as the ring.
            g.pose().rotate((float)(-time*.34));
            // Both halves are slightly more opaque than the ink, capped at 255; a = 90 gives 94
            // for yang and 98 for yin.
            int yang = Math.min(255, (int)(a*94.0/90.0)) << 24 | 0xF1EDF8;
            int yin = Math.min(255, (int)(a*98.0/90.0)) << 24 | 0x191522;
            // Taiji drawn as one-pixel rows split at the inner S-curve.
            for (int yy=-10; yy<10; yy++) {
                // For row centre v, outer is the half-width of the radius-10 disk and inner is the
                // S-curve x from a radius-5 circle. Yang spans -outer..inner and yin spans
                // inner..outer; yy = -5 gives outer ≈ 8.93 and inner ≈ 4.97.
                double v=yy+.5, outer = Math.sqrt(Math.max(0, 100-v*v));
                double c = yy < 0 ? -5 : 5, radicand = 25-(v-c)*(v-c);
                double inner = Math.sqrt(Math.max(0, radicand)) * (yy < 0 ? 1 : -1);
                g.pose().pushMatrix(); g.pose().translate((float)-outer, yy); g.pose().scale((float)(outer+inner), 1); g.fill(0,0,1,1,yang); g.pose().popMatrix();
                g.pose().pushMatrix(); g.pose().translate((float)inner, yy); g.pose().scale((float)(outer-inner), 1); g.fill(0,0,1,1,yin); g.pose().popMatrix();
            }
            g.fill(-1,-6,1,-4,yin); g.fill(-1,4,1,6,yang);
        } finally { g.pose().popMatrix(); }
    }

    private static void line(GuiGraphicsExtractor g, double x0,double y0,double x1,double y1,double w,int color) {
        g.pose().pushMatrix();
        try {
            // The unit square is moved to the start, turned to the segment direction and stretched
            // by its length, so the fill covers the segment with width w on one side.
            g.pose().translate((float)x0,(float)y0); g.pose().rotate((float)Math.atan2(y1-y0,x1-x0));
            g.pose().scale((float)Math.hypot(x1-x0,y1-y0),(float)w); g.fill(0,0,1,1,color);
        } finally { g.pose().popMatrix(); }
    }
}
