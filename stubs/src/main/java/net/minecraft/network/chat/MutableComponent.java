// Stand-in for Minecraft's MutableComponent: not the game, only what syrevel-relics calls.
// Contents, a style and the appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings;
    private Style style;

    MutableComponent(ComponentContents contents, List<Component> siblings, Style style) {
        this.contents = contents;
        this.siblings = siblings;
        this.style = style;
    }

    public static MutableComponent create(ComponentContents contents) {
        return new MutableComponent(contents, new ArrayList<>(), Style.EMPTY);
    }

    @Override public ComponentContents getContents() { return contents; }
    @Override public List<Component> getSiblings() { return siblings; }
    @Override public Style getStyle() { return style; }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    /**
     * Unlike Minecraft, which returns this unchanged for an empty string, this stub always appends
     * a literal sibling, even an empty one.
     */
    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        return setStyle(change.apply(style));
    }

    public MutableComponent withStyle(Style other) {
        return setStyle(other.applyTo(style));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    public MutableComponent withColor(int rgb) {
        return setStyle(style.withColor(rgb));
    }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent other && contents.equals(other.contents) && style.equals(other.style) && siblings.equals(other.siblings);
    }

    @Override public int hashCode() { return java.util.Objects.hash(contents, style, siblings); }

    @Override public String toString() {
        return "MutableComponent{" + contents + (style.isEmpty() ? "" : ", " + style) + (siblings.isEmpty() ? "" : ", siblings=" + siblings) + "}";
    }
}
