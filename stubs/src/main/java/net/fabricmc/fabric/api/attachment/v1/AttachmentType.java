// Stand-in for Fabric API's AttachmentType: not Fabric, only what syrevel-relics calls.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public interface AttachmentType<A> {
    Identifier identifier();

    Codec<A> persistenceCodec();

    default boolean isPersistent() { return persistenceCodec() != null; }

    Supplier<A> initializer();

    boolean copyOnDeath();

    StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec();

    AttachmentSyncPredicate syncPredicate();

    default boolean isSynced() { return syncCodec() != null; }
}
