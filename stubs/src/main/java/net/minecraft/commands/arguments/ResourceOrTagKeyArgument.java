// Stand-in for Minecraft's ResourceOrTagKeyArgument: not the game, only what syrevel-relics calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class ResourceOrTagKeyArgument<T> implements ArgumentType<ResourceOrTagKeyArgument.Result<T>> {
    private final ResourceKey<? extends Registry<T>> registry;

    private ResourceOrTagKeyArgument(ResourceKey<? extends Registry<T>> registry) { this.registry = registry; }

    public static <T> ResourceOrTagKeyArgument<T> resourceOrTagKey(ResourceKey<? extends Registry<T>> registry) {
        return new ResourceOrTagKeyArgument<>(registry);
    }

    /** Reads "ns:path" as one entry or "#ns:path" as a tag of the registry. */
    @Override
    public Result<T> parse(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        if (text.startsWith("#")) {
            TagKey<T> tag = TagKey.create(registry, Identifier.parse(text.substring(1)));
            return new Parsed<>(text, holder -> holder.is(tag));
        }
        ResourceKey<T> key = ResourceKey.create(registry, Identifier.parse(text));
        return new Parsed<>(key.identifier().toString(), holder -> holder.is(key));
    }

    /** A parsed id ("ns:path") or tag ("#ns:path") that a registry entry matches. */
    public interface Result<T> extends Predicate<Holder<T>> {
        String asPrintable();
    }

    private record Parsed<T>(String asPrintable, Predicate<Holder<T>> matches) implements Result<T> {
        @Override public boolean test(Holder<T> holder) { return matches.test(holder); }
    }
}
