// Stand-in for Fabric API's ClientPlayNetworking: not Fabric, only what syrevel-relics calls.
// Receivers sit on the loopback's clientbound side; send() goes to the serverbound side with the
// server's copy of the client's player as the sender.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.impl.networking.PayloadChannels;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return PayloadChannels.CLIENTBOUND.registerReceiver(type, (payload, sender) -> {
            Minecraft client = Minecraft.getInstance();
            if (client == null || client.player == null || !client.isConnectedAs(sender)) return;
            handler.receive((T) payload, new Context(client, client.player));
        });
    }

    public static void send(CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.getConnection() == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        PayloadChannels.SERVERBOUND.send(payload, client.getConnection().serverPlayer());
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return PayloadChannels.SERVERBOUND.hasReceiver(type.id());
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(Minecraft client, LocalPlayer player) {
    }
}
