// Stand-in for Minecraft's Component: not the game, only what syrevel-relics calls.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends com.mojang.brigadier.Message, FormattedText {
    Style getStyle();

    ComponentContents getContents();

    List<Component> getSiblings();

    /** The plain text: these contents, then every sibling's. */
    @Override
    default String getString() {
        StringBuilder out = new StringBuilder(getContents().text());
        for (Component sibling : getSiblings()) out.append(sibling.getString());
        return out.toString();
    }

    /** These contents in their style (over the parent's), then each sibling over it. */
    @Override
    default <T> java.util.Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style parent) {
        Style style = getStyle().applyTo(parent);
        java.util.Optional<T> result = consumer.accept(style, getContents().text());
        if (result.isPresent()) return result;
        for (Component sibling : getSiblings()) {
            result = sibling.visit(consumer, style);
            if (result.isPresent()) return result;
        }
        return java.util.Optional.empty();
    }

    @Override
    default <T> java.util.Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        java.util.Optional<T> result = consumer.accept(getContents().text());
        if (result.isPresent()) return result;
        for (Component sibling : getSiblings()) {
            result = sibling.visit(consumer);
            if (result.isPresent()) return result;
        }
        return java.util.Optional.empty();
    }

    /** The text as styled code points: these contents in their style, then each sibling over it. */
    default net.minecraft.util.FormattedCharSequence getVisualOrderText() {
        // Gives the code points in logical order, whereas the game asks the current Language for
        // the visual order, which can reorder right-to-left text.
        return sink -> visitStyled(this, Style.EMPTY, sink);
    }

    private static boolean visitStyled(Component component, Style parent, net.minecraft.util.FormattedCharSink sink) {
        Style style = component.getStyle().applyTo(parent);
        if (!net.minecraft.util.FormattedCharSequence.forward(component.getContents().text(), style).accept(sink)) return false;
        for (Component sibling : component.getSiblings()) if (!visitStyled(sibling, style, sink)) return false;
        return true;
    }

    /**
     * Copies every sibling deeply, whereas the game's copy only takes a new list holding the same
     * sibling objects.
     */
    default MutableComponent copy() {
        var copy = MutableComponent.create(getContents()).setStyle(getStyle());
        for (Component sibling : getSiblings()) copy.append(sibling.copy());
        return copy;
    }

    static MutableComponent empty() {
        return MutableComponent.create(PlainTextContents.EMPTY);
    }

    static MutableComponent literal(String text) {
        return MutableComponent.create(PlainTextContents.create(text));
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.create(new TranslatableContents(key, null, new Object[0]));
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, null, args));
    }
}
