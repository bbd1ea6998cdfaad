// Stand-in for Minecraft's ComponentSerialization: not the game, only what syrevel-relics calls.
// The text format: a plain string, or a map with text / translate (+ with, fallback), the style
// fields (color, bold, italic, underlined, strikethrough, obfuscated, insertion) and extra.
package net.minecraft.network.chat;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public final class ComponentSerialization {
    public static final Codec<Component> CODEC = new Codec<>() {
        @Override public <T> DataResult<T> encode(Component input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(write(ops, input));
        }

        @Override public <T> DataResult<Pair<Component, T>> decode(DynamicOps<T> ops, T input) {
            return read(ops, input).map(c -> Pair.of(c, ops.empty()));
        }
    };

    private ComponentSerialization() {}

    /**
     * Writes only plain or translatable contents with color, the five flags and insertion. Shadow
     * color is never written or read, though the game's codec carries it as shadow_color.
     */
    private static <T> T write(DynamicOps<T> ops, Component component) {
        Style style = component.getStyle();
        if (component.getContents() instanceof PlainTextContents(String text) && style.isEmpty() && component.getSiblings().isEmpty()) {
            return ops.createString(text);
        }
        Map<T, T> map = new LinkedHashMap<>();
        Function<String, T> key = ops::createString;
        if (component.getContents() instanceof TranslatableContents t) {
            map.put(key.apply("translate"), ops.createString(t.key()));
            if (t.fallback() != null) map.put(key.apply("fallback"), ops.createString(t.fallback()));
            if (t.args().length > 0) {
                List<T> args = new ArrayList<>();
                for (Object arg : t.args()) {
                    if (arg instanceof Component c) args.add(write(ops, c));
                    else if (arg instanceof Boolean b) args.add(ops.createBoolean(b));
                    else if (arg instanceof Integer n) args.add(ops.createInt(n));
                    else if (arg instanceof Long n) args.add(ops.createLong(n));
                    else if (arg instanceof Float n) args.add(ops.createFloat(n));
                    else if (arg instanceof Number n) args.add(ops.createDouble(n.doubleValue()));
                    else args.add(ops.createString(String.valueOf(arg)));
                }
                map.put(key.apply("with"), ops.createList(args.stream()));
            }
        } else {
            map.put(key.apply("text"), ops.createString(component.getContents().text()));
        }
        if (style.getColor() != null) map.put(key.apply("color"), ops.createString(style.getColor().serialize()));
        putFlag(ops, map, "bold", style.isBold());
        putFlag(ops, map, "italic", style.isItalic());
        putFlag(ops, map, "underlined", style.isUnderlined());
        putFlag(ops, map, "strikethrough", style.isStrikethrough());
        putFlag(ops, map, "obfuscated", style.isObfuscated());
        if (style.getInsertion() != null) map.put(key.apply("insertion"), ops.createString(style.getInsertion()));
        if (!component.getSiblings().isEmpty()) {
            map.put(key.apply("extra"), ops.createList(component.getSiblings().stream().map(c -> write(ops, c))));
        }
        return ops.createMap(map);
    }

    /**
     * Writes a flag only when it is true, and read only ever sets true. An explicit false, which
     * overrides an inherited true in applyTo, is therefore lost; the game's codec keeps false as
     * well.
     */
    private static <T> void putFlag(DynamicOps<T> ops, Map<T, T> map, String name, boolean value) {
        if (value) map.put(ops.createString(name), ops.createBoolean(true));
    }

    private static <T> DataResult<Component> read(DynamicOps<T> ops, T input) {
        var text = ops.getStringValue(input);
        if (text.isSuccess()) return DataResult.success(Component.literal(text.getOrThrow()));
        var list = ops.getStream(input);
        if (list.isSuccess()) {
            List<T> parts = list.getOrThrow().toList();
            if (parts.isEmpty()) return DataResult.error(() -> "Empty text list");
            return read(ops, parts.getFirst()).flatMap(first -> appendAll(ops, first.copy(), parts.subList(1, parts.size())));
        }
        return ops.getMap(input).flatMap(map -> {
            MutableComponent out;
            T translate = map.get("translate");
            if (translate != null) {
                // A translate, fallback, with, text, color or insertion value of the wrong kind
                // throws IllegalArgumentException out of decode, where the game's codec gives an
                // error result.
                String translationKey = ops.getStringValue(translate).getOrThrow(IllegalArgumentException::new);
                T fallback = map.get("fallback");
                List<Object> args = new ArrayList<>();
                T with = map.get("with");
                if (with != null) {
                    for (T arg : ops.getStream(with).getOrThrow(IllegalArgumentException::new).toList()) {
                        var number = ops.getNumberValue(arg);
                        args.add(number.isSuccess() ? number.getOrThrow() : read(ops, arg).getOrThrow(IllegalArgumentException::new));
                    }
                }
                out = MutableComponent.create(new TranslatableContents(translationKey,
                        fallback == null ? null : ops.getStringValue(fallback).getOrThrow(IllegalArgumentException::new), args.toArray()));
            } else {
                T literal = map.get("text");
                // A map with neither key is an error here, whereas the game's codec also reads
                // keybind, score, selector and nbt contents.
                if (literal == null) return DataResult.error(() -> "Text needs text or translate: " + input);
                out = Component.literal(ops.getStringValue(literal).getOrThrow(IllegalArgumentException::new));
            }
            Style style = Style.EMPTY;
            T color = map.get("color");
            if (color != null) {
                var parsed = TextColor.parseColor(ops.getStringValue(color).getOrThrow(IllegalArgumentException::new));
                if (parsed.isError()) return DataResult.error(parsed.error().get().messageSupplier());
                style = style.withColor(parsed.getOrThrow());
            }
            if (flag(ops, map.get("bold"))) style = style.withBold(true);
            if (flag(ops, map.get("italic"))) style = style.withItalic(true);
            if (flag(ops, map.get("underlined"))) style = style.withUnderlined(true);
            if (flag(ops, map.get("strikethrough"))) style = style.withStrikethrough(true);
            if (flag(ops, map.get("obfuscated"))) style = style.withObfuscated(true);
            T insertion = map.get("insertion");
            if (insertion != null) style = style.withInsertion(ops.getStringValue(insertion).getOrThrow(IllegalArgumentException::new));
            out.setStyle(style);
            T extra = map.get("extra");
            if (extra != null) return appendAll(ops, out, ops.getStream(extra).getOrThrow(IllegalArgumentException::new).toList());
            return DataResult.success(out);
        });
    }

    /** The parts read in order and appended to out; the first that fails to read is the result. */
    private static <T> DataResult<Component> appendAll(DynamicOps<T> ops, MutableComponent out, List<T> parts) {
        for (T part : parts) {
            var next = read(ops, part);
            if (next.isError()) return next;
            out.append(next.getOrThrow());
        }
        return DataResult.success(out);
    }

    private static <T> boolean flag(DynamicOps<T> ops, T value) {
        return value != null && ops.getBooleanValue(value).result().orElse(false);
    }
}
