// Stand-in for Fabric API's AttachmentRegistry: not Fabric, only what syrevel-relics calls.
// Attachment types by id; an id registers once. The client mirrors the synced ones.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class AttachmentRegistry {
    private static final Map<Identifier, AttachmentType<?>> TYPES = new LinkedHashMap<>();

    private AttachmentRegistry() {}

    /** The types whose values the server sends to clients. */
    public static List<AttachmentType<?>> synced() {
        synchronized (TYPES) {
            return TYPES.values().stream().filter(AttachmentType::isSynced).toList();
        }
    }

    public static <A> AttachmentType<A> create(Identifier id, Consumer<Builder<A>> consumer) {
        Builder<A> builder = new Builder<>();
        consumer.accept(builder);
        return builder.buildAndRegister(id);
    }

    public static final class Builder<A> {
        private Codec<A> persistenceCodec;
        private Supplier<A> initializer;
        private boolean copyOnDeath;
        private StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec;
        private AttachmentSyncPredicate syncPredicate;

        public Builder<A> persistent(Codec<A> codec) {
            this.persistenceCodec = codec;
            return this;
        }
        public Builder<A> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }
        public Builder<A> initializer(Supplier<A> initializer) {
            this.initializer = initializer;
            return this;
        }
        public Builder<A> syncWith(StreamCodec<? super RegistryFriendlyByteBuf, A> codec, AttachmentSyncPredicate predicate) {
            this.syncCodec = codec;
            this.syncPredicate = predicate;
            return this;
        }

        public AttachmentType<A> buildAndRegister(Identifier id) {
            AttachmentType<A> type = new Type<>(id, persistenceCodec, initializer, copyOnDeath, syncCodec, syncPredicate);
            synchronized (TYPES) {
                if (TYPES.putIfAbsent(id, type) != null) throw new IllegalArgumentException("Attachment type " + id + " is already registered");
            }
            return type;
        }
    }

    private record Type<A>(Identifier identifier, Codec<A> persistenceCodec, Supplier<A> initializer, boolean copyOnDeath,
            StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec, AttachmentSyncPredicate syncPredicate) implements AttachmentType<A> {
    }
}
