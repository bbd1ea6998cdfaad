// Stand-in for Fabric API's networking internals: a loopback inside one process. A send encodes
// the payload with its registered codec, decodes it and hands the copy to the other side's receiver.
package net.fabricmc.fabric.impl.networking;

import io.netty.buffer.Unpooled;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadChannels {
    public static final PayloadChannels CLIENTBOUND = new PayloadChannels("clientbound");
    public static final PayloadChannels SERVERBOUND = new PayloadChannels("serverbound");

    private final String direction;
    private final Map<Identifier, StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload>> codecs = new LinkedHashMap<>();
    private final Map<Identifier, BiConsumer<CustomPacketPayload, Object>> receivers = new HashMap<>();

    private PayloadChannels(String direction) {
        this.direction = direction;
    }

    public <T extends CustomPacketPayload> void registerType(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        if (codecs.putIfAbsent(type.id(), codec) != null) {
            throw new IllegalArgumentException("Packet type " + type.id() + " is already registered (" + direction + ")");
        }
    }

    /** A receiver needs its type registered first; one receiver per type. */
    public boolean registerReceiver(CustomPacketPayload.Type<?> type, BiConsumer<CustomPacketPayload, Object> receiver) {
        if (!codecs.containsKey(type.id())) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + type.id() + "\" (" + direction + ")");
        }
        return receivers.putIfAbsent(type.id(), receiver) == null;
    }

    public boolean hasReceiver(Identifier id) { return receivers.containsKey(id); }

    public Set<Identifier> types() { return Collections.unmodifiableSet(codecs.keySet()); }

    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> T roundTrip(T payload) {
        var codec = (StreamCodec<RegistryFriendlyByteBuf, T>) codecs.get(payload.type().id());
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered (" + direction + ")");
        }
        var buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, payload);
        T copy = codec.decode(buf);
        // The game's packet decoder also rejects a packet with bytes left over, but on the
        // receiving side; here the sender's own call throws.
        if (buf.isReadable()) throw new IllegalStateException("Payload " + payload.type().id() + " left bytes unread");
        return copy;
    }

    public void send(CustomPacketPayload payload, Object sender) {
        var copy = roundTrip(payload);
        var receiver = receivers.get(payload.type().id());
        if (receiver != null) receiver.accept(copy, sender);
    }
}
