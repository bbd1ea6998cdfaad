// Stand-in for Minecraft's ResourceOrTagKeyArgument: not the game, only what syrevel-relics calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.datafixers.util.Either;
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

    /** Reads "ns:path" as one entry or "#ns:path" as a tag of the registry; a malformed id is a syntax error. */
    @Override
    public Result<T> parse(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '#') {
            int start = reader.getCursor();
            try {
                reader.skip();
                TagKey<T> tag = TagKey.create(registry, Identifier.read(reader));
                return new Parsed<>(Either.right(tag), "#" + tag.location(), holder -> holder.is(tag));
            } catch (CommandSyntaxException e) {
                reader.setCursor(start);
                throw e;
            }
        }
        ResourceKey<T> key = ResourceKey.create(registry, Identifier.read(reader));
        return new Parsed<>(Either.left(key), key.identifier().toString(), holder -> holder.is(key));
    }

    /** A parsed id ("ns:path") or tag ("#ns:path") that a registry entry matches. */
    public interface Result<T> extends Predicate<Holder<T>> {
        Either<ResourceKey<T>, TagKey<T>> unwrap();

        String asPrintable();
    }

    private record Parsed<T>(Either<ResourceKey<T>, TagKey<T>> unwrap, String asPrintable, Predicate<Holder<T>> matches) implements Result<T> {
        @Override public boolean test(Holder<T> holder) { return matches.test(holder); }
    }
}
