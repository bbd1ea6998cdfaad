/*
 * Intercepts every styled-text draw in the GUI extractor and, in priority order, replaces it with
 * the animated mod title, the celestial name style or a per-glyph pass for text whose style
 * insertions carry known markers. Text that matches none of these falls through to vanilla.
 * Detection uses a flattened copy of the characters for title and name matches and the style
 * insertion field for markers. Every replacement draws through ctx.text again, so its restyled
 * glyphs re-enter this same method.
 */
package com.syrevel.relics.mixin;

import com.syrevel.relics.client.BroomMagicTextStyle;
import com.syrevel.relics.client.CelestialNameStyle;
import com.syrevel.relics.client.HakkeroSpellText;
import com.syrevel.relics.client.HisouCosmicText;
import com.syrevel.relics.client.RelicTextStyle;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2fStack;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders the mod title, the reserved celestial name and marked relic text with animated styles.
 */
@Mixin(GuiGraphicsExtractor.class)
public abstract class CelestialNameGuiMixin {
    @Inject(
            method = "text(Lnet/minecraft/client/gui/Font;Lnet/minecraft/util/FormattedCharSequence;IIIZ)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void cloudName(
            net.minecraft.client.gui.Font renderer,
            net.minecraft.util.FormattedCharSequence text,
            int x,
            int y,
            int color,
            boolean shadow,
            CallbackInfo callbackInfo
    ) {
        // Flattens the text so indexOf can find the title and the name. Offsets count UTF-16
        // chars, the same unit syrevel$titleSpan counts in.
        StringBuilder value = new StringBuilder();
        // Returning true keeps the visitor going, so every code point is appended.
        text.accept((index, style, codePoint) -> {
            value.appendCodePoint(codePoint);
            return true;
        });

        GuiGraphicsExtractor ctx = (GuiGraphicsExtractor) (Object) this;
        // The title check runs first; when it draws, or suppresses a fully transparent title, the
        // vanilla draw is cancelled.
        if (syrevel$renderModTitle(ctx, renderer, text, value, x, y, color, shadow)) {
            callbackInfo.cancel();
            return;
        }
        String name = CelestialNameStyle.name();
        int start = value.indexOf(name);
        // accept yields true only if no glyph's visitor returned false, so any glyph with a pass
        // insertion lets the text fall through. The empty-name guard matters because indexOf of an
        // empty string matches at 0.
        if (start >= 0 && !name.isEmpty()
                && text.accept((index, style, codePoint) ->
                !CelestialNameStyle.isPass(style.getInsertion()))) {
            // The name span runs from start to start plus the name length, in UTF-16 chars like
            // the flattened buffer.
            CelestialNameStyle.renderGui(
                    ctx, renderer, text, x, y, color, shadow,
                    start, start + name.length(), false, false
            );
            callbackInfo.cancel();
            return;
        }
        // A one-element array lets the lambda set a flag, since lambdas cannot assign outer
        // locals.
        boolean[] marked = {false};
        text.accept((index, style, codePoint) -> {
            if (HisouCosmicText.marked(style.getInsertion())
                    || HakkeroSpellText.marked(style.getInsertion())
                    || "syrevel-relics:broom_magic_text".equals(style.getInsertion())
                    || "syrevel-relics:density_text".equals(style.getInsertion())
                    || "syrevel-relics:fortune_text".equals(style.getInsertion())) {
                marked[0] = true;
            }
            return true;
        });
        // Without any marked glyph, the method returns without cancelling and vanilla draws the
        // text.
        if (!marked[0]) {
            return;
        }
        // cursor holds the x position of the next glyph; letter counts marked glyphs and drives
        // colour and wave index.
        int[] cursor = {x};
        int[] letter = {0};
        // Time in seconds is read once, so every glyph's ghost moves by the same offset in this
        // draw.
        double ghostTime = System.nanoTime() * 1.0e-9;
        text.accept((index, style, codePoint) -> {
            boolean spell = HakkeroSpellText.marked(style.getInsertion());
            boolean magic = "syrevel-relics:broom_magic_text".equals(style.getInsertion());
            boolean density = "syrevel-relics:density_text".equals(style.getInsertion());
            boolean fortune = "syrevel-relics:fortune_text".equals(style.getInsertion());
            boolean hisou = HisouCosmicText.marked(style.getInsertion());
            boolean themed = hisou || spell || magic || density || fortune;
            // The index is taken before the branches below increment letter, so the bob uses this
            // glyph's own position.
            int waveIndex = letter[0];
            String glyph = new String(Character.toChars(codePoint));
            Style updated = style;
            // Clearing the insertion means the single-glyph redraw carries none of the markers
            // tested above, so it is not marked when it re-enters this method.
            if (spell) {
                updated = style.withInsertion(null)
                        .withColor(HakkeroSpellText.color(style.getInsertion(), letter[0]++));
            } else if (magic) {
                updated = style.withInsertion(null)
                        .withColor(BroomMagicTextStyle.color(letter[0]++));
            } else if (density || fortune) {
                updated = style.withInsertion(null)
                        .withColor(RelicTextStyle.color(density ? "density" : "fortune", letter[0]++));
            }
            // Hisou glyphs also advance the counter but keep a render marker and are forced to
            // white.
            if (hisou) {
                letter[0]++;
                updated = style.withInsertion(HisouCosmicText.renderMarker(style.getInsertion()))
                        .withColor(0xFFFFFF);
            }
            Matrix3x2fStack matrices = ctx.pose();
            matrices.pushMatrix();
            // Only non-Hisou marked glyphs bob. Unmarked glyphs in a marked line are still drawn
            // one by one, unmoved.
            if (themed && !hisou) {
                matrices.translate(0.0F, CelestialNameStyle.bob(waveIndex));
            }
            Component part = Component.literal(glyph).setStyle(updated);
            if (hisou) {
                matrices.pushMatrix();
                // The ghost sits about 0.42 right and 0.38 down, wobbling by up to 0.12 and 0.10;
                // at time 0 the offset is (0.42, 0.48).
                matrices.translate(
                        (float)(0.42 + 0.12 * Math.sin(ghostTime * 0.72)),
                        (float)(0.38 + 0.10 * Math.cos(ghostTime * 0.51))
                );
                int alpha = color >>> 24;
                // A zero alpha is treated as opaque 0xFF, so the ghost stays visible.
                if (alpha == 0) {
                    alpha = 0xFF;
                }
                // Example: alpha 255 times 0.28 is 71.4, truncated to 71 as the ghost's alpha over
                // white.
                int ghostColor = (int)(alpha * 0.28) << 24 | 0xFFFFFF;
                Component echo = Component.literal(glyph).setStyle(
                        updated.withInsertion(HisouCosmicText.ghostMarker(style.getInsertion()))
                );
                // The echo is drawn first and without shadow, so the main glyph lands on top of
                // it.
                ctx.text(renderer, echo.getVisualOrderText(), cursor[0], y, ghostColor, false);
                matrices.popMatrix();
            }
            ctx.text(renderer, part.getVisualOrderText(), cursor[0], y, color, shadow);
            matrices.popMatrix();
            // The cursor advances by the width of the restyled glyph, so colour and insertion
            // changes are measured as drawn.
            cursor[0] += renderer.width(part);
            return true;
        });
        // The draw is cancelled only after every glyph has been drawn by hand.
        callbackInfo.cancel();
    }

    /**
     * Looks for the first title string, then falls back to "Syrevel Relics". It returns false,
     * letting the caller continue, when neither is found or a glyph counts as a title pass. It
     * returns true after drawing eight ghost copies in a ring, four stroke copies and then the
     * full line with the title restyled.
     */
    @Unique
    private static boolean syrevel$renderModTitle(
            GuiGraphicsExtractor ctx,
            net.minecraft.client.gui.Font font,
            FormattedCharSequence text,
            StringBuilder value,
            int x,
            int y,
            int color,
            boolean shadow
    ) {
        String title = "幻想の遺物";
        int start = value.indexOf(title);
        if (start < 0) {
            title = "Syrevel Relics";
            start = value.indexOf(title);
        }
        if (start < 0 || !text.accept((index, style, codePoint) ->
                !HisouCosmicText.isTitlePass(style.getInsertion()))) {
            return false;
        }
        int end = start + title.length();
        int alpha = color >>> 24;
        // A fully transparent colour still returns true, so the caller cancels and nothing is
        // drawn.
        if (alpha == 0) {
            return true;
        }
        String marker = "syrevel-relics:mod_title_cosmic";
        String ghost = HisouCosmicText.ghostMarker(marker);
        String foreground = HisouCosmicText.renderMarker(marker);
        // The offset copies contain only the title span and start at x, so they are shifted by the
        // width of the preceding text to line up with it.
        float prefixWidth = start == 0 ? 0.0F
                : font.getSplitter().stringWidth(
                        syrevel$titleSpan(text, 0, start, null, false));

        // Faint ghost outline around the title, then a thin stroke and the title itself.
        FormattedCharSequence outline =
                syrevel$titleSpan(text, start, end, ghost, false);
        // Example: alpha 255 times 0.33 is 84.15, rounded to 84.
        int ghostColor = Math.round(alpha * 0.33F) << 24 | 0xFFFFFF;
        for (int dy = -1; dy <= 1; ++dy) {
            for (int dx = -1; dx <= 1; ++dx) {
                if (dx == 0 && dy == 0) {
                    continue;
                }
                // Diagonals use 0.67, and since 0.67 times the square root of 2 is about 0.95, all
                // eight copies sit about equally far from the centre.
                float distance = dx != 0 && dy != 0 ? 0.67F : 0.95F;
                syrevel$drawOffsetTitle(ctx, font, outline, x, y, ghostColor,
                        prefixWidth + dx * distance, dy * distance);
            }
        }
        FormattedCharSequence stroke =
                syrevel$titleSpan(text, start, end, foreground, false);
        // Example: alpha 255 times 0.29 is 73.95, rounded to 74.
        int strokeColor = Math.round(alpha * 0.29F) << 24 | 0xFFFFFF;
        // Direction takes -1 and then 1, giving copies at plus and minus 0.32 horizontally and
        // then vertically.
        for (int direction = -1; direction <= 1; direction += 2) {
            float offset = direction * 0.32F;
            syrevel$drawOffsetTitle(ctx, font, stroke, x, y, strokeColor,
                    prefixWidth + offset, 0.0F);
            syrevel$drawOffsetTitle(ctx, font, stroke, x, y, strokeColor,
                    prefixWidth, offset);
        }
        // The final pass keeps the surrounding text with the caller's colour and shadow, and
        // restyles only the title span.
        ctx.text(
                font,
                syrevel$titleSpan(text, start, end, foreground, true),
                x, y, color, shadow
        );
        return true;
    }

    @Unique
    private static void syrevel$drawOffsetTitle(
            GuiGraphicsExtractor ctx,
            net.minecraft.client.gui.Font font,
            FormattedCharSequence text,
            int x,
            int y,
            int color,
            float dx,
            float dy
    ) {
        // Push and pop keep the sub-pixel shift from leaking into later draws; these copies never
        // draw a shadow.
        Matrix3x2fStack pose = ctx.pose();
        pose.pushMatrix();
        pose.translate(dx, dy);
        ctx.text(font, text, x, y, color, false);
        pose.popMatrix();
    }

    @Unique
    private static FormattedCharSequence syrevel$titleSpan(
            FormattedCharSequence text,
            int start,
            int end,
            String marker,
            boolean keepOtherText
    ) {
        // The counter is created inside the returned sequence, so each visit restarts at 0; the
        // sequence is visited once to measure and again to draw.
        return sink -> {
            int[] offset = {0};
            return text.accept((index, style, codePoint) -> {
                boolean inSpan = offset[0] >= start && offset[0] < end;
                // Counting with charCount matches the UTF-16 offsets of indexOf, so a
                // surrogate-pair code point advances the offset by 2.
                offset[0] += Character.charCount(codePoint);
                // In-span glyphs get the marker insertion, white colour and a zero shadow colour.
                if (inSpan && marker != null) {
                    style = style.withInsertion(marker)
                            .withColor(0xFFFFFF).withShadowColor(0);
                }
                // Glyphs outside the span are skipped, with true to continue, unless keepOtherText
                // is set. Forwarded glyphs pass the sink's result through, so a false from the
                // sink stops the visit.
                return (!inSpan && !keepOtherText)
                        || sink.accept(index, style, codePoint);
            });
        };
    }
}
