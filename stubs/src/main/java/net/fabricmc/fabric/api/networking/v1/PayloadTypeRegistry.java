// Stand-in for Fabric API's PayloadTypeRegistry: not Fabric, only what syrevel-relics calls.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.PayloadChannels;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry<B extends RegistryFriendlyByteBuf> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND = new PayloadTypeRegistry<>(PayloadChannels.CLIENTBOUND);
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND = new PayloadTypeRegistry<>(PayloadChannels.SERVERBOUND);
    private final PayloadChannels channels;

    private PayloadTypeRegistry(PayloadChannels channels) {
        this.channels = channels;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() { return CLIENTBOUND; }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() { return SERVERBOUND; }

    /**
     * Returns nothing here, unlike Fabric's register, which returns the type paired with its
     * codec.
     */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        @SuppressWarnings("unchecked")
        var widened = (StreamCodec<? super RegistryFriendlyByteBuf, T>) (StreamCodec<?, T>) codec;
        channels.registerType(type, widened);
    }
}
