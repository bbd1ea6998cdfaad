// Stand-in for Minecraft's ResourceOrTagKeyArgument: not the game, only what syrevel-relics calls.
package net.minecraft.commands.arguments;

import java.util.function.Predicate;
import net.minecraft.core.Holder;

public class ResourceOrTagKeyArgument<T> {
    private ResourceOrTagKeyArgument() {}

    /** A parsed id ("ns:path") or tag ("#ns:path") that a registry entry matches. */
    public interface Result<T> extends Predicate<Holder<T>> {
        String asPrintable();
    }
}
