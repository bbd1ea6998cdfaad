// Stand-in for Minecraft's HolderSet: not the game, only what syrevel-relics calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();

    int size();

    Holder<T> get(int index);

    boolean contains(Holder<T> holder);

    Optional<TagKey<T>> unwrapKey();

    abstract class ListBacked<T> implements HolderSet<T> {
        protected abstract List<Holder<T>> contents();

        @Override public Stream<Holder<T>> stream() { return contents().stream(); }
        @Override public int size() { return contents().size(); }
        @Override public Holder<T> get(int index) { return contents().get(index); }
        @Override public Iterator<Holder<T>> iterator() { return contents().iterator(); }
    }

    /** The members of a tag, read from the registry each time they are asked for. */
    final class Named<T> extends ListBacked<T> {
        private final TagKey<T> key;
        private final Supplier<List<Holder<T>>> contents;

        Named(TagKey<T> key, Supplier<List<Holder<T>>> contents) {
            this.key = key;
            this.contents = contents;
        }

        public TagKey<T> key() { return key; }

        /**
         * Rebuilds the list from the registry on every call, so each size, get or iteration
         * queries again; the game's named set holds a bound list and throws while it is unbound.
         */
        @Override protected List<Holder<T>> contents() { return contents.get(); }
        @Override public boolean contains(Holder<T> holder) { return holder.is(key); }
        @Override public Optional<TagKey<T>> unwrapKey() { return Optional.of(key); }
        @Override public String toString() { return "NamedSet(" + key + ")" + contents(); }
    }
}
