/*
 * Draws scrolling Roman-numeral clock readouts along four loops, each running from a shoulder
 * across to the opposite hip, front and back. submit turns world time into hour, minute and second
 * strings and queues the same geometry twice, once for a glow layer and once for a core layer.
 * draw runs the four bands, and drawBand repeats a phrase three times around its loop, filling the
 * leftover space with the hour mark and divider dots. drawText places glyphs by arc position, and
 * drawGlyph clips each glyph against the loop's straight spans so it bends round corners. Loops
 * for both poses are built once, at class load.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.client.render.item.EffectRenderLayers;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4fc;

/** Roman inscriptions travelling around the clock body. */
public final class PocketWatchRunes {
    /**
     * A character's index here is both its slot in ADVANCES and its column in the rune texture.
     * Any string measured or drawn may contain only these characters, because for any other
     * character indexOf returns -1 and the array lookup throws.
     */
    private static final String GLYPHS = "IVXLN:·";
    // Per-glyph advance widths, indexed like GLYPHS.
    private static final float[] ADVANCES = {0.059f, 0.085f, 0.085f, 0.075f, 0.085f, 0.042f, 0.049f};
    /**
     * The texture is split into eight equal columns, one per glyph index; seven of them are used.
     */
    private static final float ATLAS_COLUMNS = 8f;
    /**
     * Index of the dot glyph, used both as the divider and as the filler between phrases.
     */
    private static final int DIVIDER = GLYPHS.indexOf('·');
    /**
     * roman indexes UNITS by the ones digit and TENS by the tens digit, so TENS limits the
     * encodable values to 0 through 59.
     */
    private static final String[] UNITS = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX"};
    private static final String[] TENS = {"", "X", "XX", "XXX", "XL", "L"};
    private static final Identifier CORE = EffectRenderLayers.texture("eternal_clock_runes");
    private static final Identifier GLOW = EffectRenderLayers.texture("eternal_clock_runes_glow");

    /**
     * Holds both prebuilt loops for one band. speed is arc length per unit of animation time, and
     * its sign sets the scroll direction.
     */
    private record Band(Path unarmored, Path armored, float speed, float phase, int tint) {
        private Band(float shoulderX, float hipY, float width, float frontDepth,
                     float speed, int tint) {
            // The phase comes from the hip height, so bands with hips at 0.600 and 0.752 get
            // phases 7.2 and about 9.02 and pulse out of step.
            this(path(shoulderX, hipY, width, frontDepth, false),
                    path(shoulderX, hipY, width, frontDepth, true),
                    speed, hipY * 12f, tint);
        }
    }

    /**
     * One cross-section of a band: upper and lower are the two texture edges, and the midpoint is
     * where arc length is measured.
     */
    private record Edge(Vec3 upper, Vec3 lower) {
        private Vec3 midpoint() {
            return upper.lerp(lower, 0.5D);
        }
    }

    /**
     * start and end are cumulative arc positions along the loop, so a span covers that stretch of
     * the path length.
     */
    private record Span(Edge from, Edge to, float start, float end) {}
    private record Path(Span[] spans, float length) {}

    // Hours and seconds run on the inner bands, the hour cycle on the outer ones.
    private static final Band LEFT_HOURS = new Band(-0.192f, 0.600f, 0.116f, 0.000f, 0.160f, 0x9CDEFF);
    /**
     * The outer bands sit further out at the shoulder (±0.331) and lower at the hip, and the right
     * bands' negative speeds scroll their text the other way.
     */
    private static final Band LEFT_CYCLE = new Band(-0.331f, 0.752f, 0.108f, 0.012f, 0.116f, 0xD4BEFF);
    private static final Band RIGHT_SECONDS = new Band(0.192f, 0.600f, 0.116f, 0.006f, -0.130f, 0xF8DD9E);
    private static final Band RIGHT_CYCLE = new Band(0.331f, 0.752f, 0.108f, 0.018f, -0.105f, 0xB3EAF0);

    private PocketWatchRunes() {}

    public static void submit(PoseStack pose, SubmitNodeCollector queue, double worldTime,
                              double animationTime, boolean armored, boolean fallback) {
        // Adds 6000 to world time and scales by 3.6, so a span of 24000 covers all 86,400 seconds
        // of a day. worldTime 0 gives 21,600 seconds, which reads as 6:00, and floorMod keeps
        // negative times in range.
        int seconds = Math.floorMod((long) Math.floor((worldTime + 6000D) * 3.6D), 86_400);
        int hour = seconds / 3600 % 12;
        // Twelve-hour display: hours 0 and 12 both show as XII.
        if (hour == 0) hour = 12;
        int minute = seconds / 60 % 60;
        int second = seconds % 60;
        // Every readout ends in a dot glyph, which keeps one repetition apart from the next.
        String hourMark = roman(hour) + "·";
        String time = roman(hour) + ":" + roman(minute) + "·";
        String minuteSecond = roman(minute) + ":" + roman(second) + "·";
        // Previous, current and next hour on a twelve-hour dial. For hour 12 this gives XI·XII·I·,
        // and for hour 1 it gives XII·I·II·.
        String celestial = roman((hour + 10) % 12 + 1) + "·" + roman(hour) + "·" + roman(hour % 12 + 1) + "·";
        // The glow pass is queued at order 12 and the core at 13. Both call draw with the same
        // text and differ only in the glow flag, which picks colour and alpha.
        queue.order(12).submitCustomGeometry(pose, PocketWatchEmission.layer(GLOW, fallback),
                (entry, vertex) ->
                        draw(entry.pose(), vertex, armored, time, minuteSecond, celestial, hourMark,
                                animationTime, true));
        queue.order(13).submitCustomGeometry(pose, PocketWatchEmission.core(CORE, fallback),
                (entry, vertex) ->
                        draw(entry.pose(), vertex, armored, time, minuteSecond, celestial, hourMark,
                                animationTime, false));
    }

    private static void draw(Matrix4fc matrix, VertexConsumer vertex, boolean armored,
                             String hourMinute, String minuteSecond, String celestial,
                             String hourMark, double animationTime, boolean glow) {
        drawBand(matrix, vertex, LEFT_HOURS, hourMinute, hourMark, animationTime, armored, glow);
        // Both cycle bands show the same celestial string, one on each side.
        drawBand(matrix, vertex, LEFT_CYCLE, celestial, hourMark, animationTime, armored, glow);
        drawBand(matrix, vertex, RIGHT_SECONDS, minuteSecond, hourMark, animationTime, armored, glow);
        drawBand(matrix, vertex, RIGHT_CYCLE, celestial, hourMark, animationTime, armored, glow);
    }

    private static void drawBand(Matrix4fc matrix, VertexConsumer vertex, Band band, String text,
                                 String hourMark, double animationTime, boolean armored,
                                 boolean glow) {
        Path path = armored ? band.armored() : band.unarmored();
        // Three phrases are spaced evenly round the loop. The spacing divides the length exactly,
        // so the phrase started at -progress picks up where the last phrase is cut off at the path
        // end, and the loop reads without a seam.
        float period = path.length() / 3f;
        // Java's % keeps the sign of the dividend, so negative speed or time gives negative
        // progress; the next step folds it back into [0, period).
        float progress = (float) (animationTime * band.speed() % period);
        if (progress < 0F) progress += period;

        float width = textWidth(text);
        float markWidth = textWidth(hourMark);
        // Text is shrunk but never enlarged, so that it fits within one period less a 0.052 gap.
        float scale = Math.min(1F, (period - 0.052f) / width);
        float pulse = 0.5F + 0.5F * (float) Math.sin(animationTime * 1.42D + band.phase());
        // The pulse swings alpha between 174 and 209 in the glow pass and between 218 and 250 in
        // the core pass.
        int alpha = Math.round(glow ? 174F + 35F * pulse : 218F + 32F * pulse);
        // The glow pass mixes 12% white into the band colour and the core pass 38%, so the core
        // reads paler.
        int tint = SoftGlow.tint(ARGB.srgbLerp(glow ? 0.12F : 0.38F, band.tint(), 0xFFFFFF), alpha);
        int dividerTint = ARGB.multiplyAlpha(tint, 0.77F);

        for (float phrase = -progress; phrase < path.length(); phrase += period) {
            float end = drawText(matrix, vertex, path, phrase, scale, text, tint);
            // The hour mark is drawn at full scale, 0.063 after the text, only when it plus a
            // 0.120 margin fits before the next phrase begins.
            if (end + markWidth + 0.120f < phrase + period) {
                end = drawText(matrix, vertex, path, end + 0.063f, 1F, hourMark, dividerTint);
            }
            // The rest of the space is filled with dots every 0.114, stopping once a dot would
            // come within 0.082 of the next phrase.
            for (float stop = end + 0.052f; stop + 0.082f < phrase + period; stop += 0.114f) {
                drawGlyph(matrix, vertex, path, stop, ADVANCES[DIVIDER], DIVIDER, dividerTint);
            }
        }
    }

    /**
     * Sums the unscaled advances; drawText multiplies the same advances by scale, so the two
     * widths stay consistent.
     */
    private static float textWidth(String text) {
        float width = 0F;
        for (int i = 0; i < text.length(); i++) width += ADVANCES[GLYPHS.indexOf(text.charAt(i))];
        return width;
    }

    /**
     * Returns the arc position just past the last glyph, which lets callers chain more text after
     * it. A glyph ending at or before 0, or starting at or beyond the path length, is skipped, and
     * that is how phrases at the loop ends are clipped.
     */
    private static float drawText(Matrix4fc matrix, VertexConsumer vertex, Path path, float start,
                                  float scale, String text, int tint) {
        float offset = start;
        for (int i = 0; i < text.length(); i++) {
            int glyph = GLYPHS.indexOf(text.charAt(i));
            float advance = ADVANCES[glyph] * scale;
            if (offset + advance > 0F && offset < path.length()) {
                drawGlyph(matrix, vertex, path, offset, advance, glyph, tint);
            }
            offset += advance;
        }
        return offset;
    }

    /**
     * Emits one quad for each span the glyph overlaps, so a glyph crossing a corner is split and
     * its texture is divided between the pieces in proportion.
     */
    private static void drawGlyph(Matrix4fc matrix, VertexConsumer vertex, Path path, float start,
                                  float advance, int column, int tint) {
        for (Span span : path.spans()) {
            float clippedStart = Math.max(start, span.start());
            float clippedEnd = Math.min(start + advance, span.end());
            if (clippedStart >= clippedEnd) continue;
            // U stays inside the glyph's column with a 0.0078 inset on each side. A whole glyph in
            // column 1 spans u = 1.0078/8 ≈ 0.126 to 1.9922/8 ≈ 0.249.
            float minU = (column + 0.0078F + 0.9844F * (clippedStart - start) / advance)
                    / ATLAS_COLUMNS;
            float maxU = (column + 0.0078F + 0.9844F * (clippedEnd - start) / advance)
                    / ATLAS_COLUMNS;
            float spanLength = span.end() - span.start();
            // T is the position within the span, used to interpolate between the span's two edges.
            float minT = (clippedStart - span.start()) / spanLength;
            float maxT = (clippedEnd - span.start()) / spanLength;
            // Vertices go upper-from, lower-from, lower-to, upper-to around the quad, and v is
            // inset by 0.008 from each texture edge.
            vertex(matrix, vertex, span.from().upper(), span.to().upper(), minT, minU, 0.008f, tint);
            vertex(matrix, vertex, span.from().lower(), span.to().lower(), minT, minU, 0.992f, tint);
            vertex(matrix, vertex, span.from().lower(), span.to().lower(), maxT, maxU, 0.992f, tint);
            vertex(matrix, vertex, span.from().upper(), span.to().upper(), maxT, maxU, 0.008f, tint);
        }
    }

    /**
     * Places a point at t along the straight line between two edge ends and hands it on with its
     * texture coordinates.
     */
    private static void vertex(Matrix4fc matrix, VertexConsumer vertex, Vec3 from, Vec3 to,
                               float t, float u, float v, int tint) {
        PocketWatchEmission.vertex(
                matrix, vertex,
                (float) Mth.lerp(t, from.x, to.x),
                (float) Mth.lerp(t, from.y, to.y),
                (float) Mth.lerp(t, from.z, to.z), u, v, tint);
    }

    /** Builds the closed shoulder-to-hip loop a band runs along. */
    private static Path path(float shoulderX, float hipY, float width, float frontDepth,
                             boolean armored) {
        // side is -1 for a left band and 1 for a right band. The hip is placed on the opposite
        // side, so each loop crosses the body diagonally.
        float side = Math.signum(shoulderX);
        // The armored loop moves the shoulder 0.035 outward and lifts it, pushes the hip further
        // across, and widens the front/back offset from 0.168 to 0.222.
        float topInset = armored ? side * 0.035F : 0F;
        shoulderX += topInset;
        float shoulderY = armored ? -0.079F : -0.051F;
        float bottomInset = armored ? 0.339F : 0.288F;
        float hipX = -side * bottomInset;
        float appliedFront = frontDepth + (armored ? 0.222F : 0.168F);
        // Front edges sit at negative z and back edges at positive z.
        Edge frontTop = shoulderEdge(shoulderX, shoulderY, -appliedFront, side, width);
        Edge backTop = shoulderEdge(shoulderX, shoulderY, appliedFront, side, width);
        Edge frontBottom = hipEdge(hipX, hipY, -appliedFront, width);
        Edge backBottom = hipEdge(hipX, hipY, appliedFront, width);
        // The right side is traversed in mirrored order.
        Edge[] edges = side < 0F
                ? new Edge[] {frontTop, frontBottom, backBottom, backTop}
                : new Edge[] {frontBottom, frontTop, backTop, backBottom};
        // Each span runs from one edge to the next, and the last span wraps back to the first. A
        // span's length is the distance between the two edge midpoints, and the running total
        // becomes the closed loop's perimeter.
        Span[] spans = new Span[edges.length];
        float start = 0F;
        for (int i = 0; i < edges.length; i++) {
            Edge from = edges[i];
            Edge to = edges[(i + 1) % edges.length];
            float end = start + (float) from.midpoint().distanceTo(to.midpoint());
            spans[i] = new Span(from, to, start, end);
            start = end;
        }
        return new Path(spans, start);
    }

    /**
     * Shoulder edges lie along x. Multiplying by side swaps which end counts as upper, so the
     * right band mirrors the left band's orientation.
     */
    private static Edge shoulderEdge(float shoulderX, float shoulderY, float z, float side,
                                     float width) {
        float half = side * width * 0.5F;
        return new Edge(new Vec3(shoulderX - half, shoulderY, z),
                new Vec3(shoulderX + half, shoulderY, z));
    }

    /**
     * Hip edges lie along y, with the upper end at the smaller y.
     */
    private static Edge hipEdge(float hipX, float hipY, float z, float width) {
        return new Edge(new Vec3(hipX, hipY - width * 0.5F, z),
                new Vec3(hipX, hipY + width * 0.5F, z));
    }

    /**
     * Valid for 0 to 59: 14 gives X + IV = XIV, and 40 gives XL.
     */
    private static String roman(int value) {
        // N (nulla) stands for zero.
        if (value == 0) return "N";
        return TENS[value / 10] + UNITS[value % 10];
    }
}
