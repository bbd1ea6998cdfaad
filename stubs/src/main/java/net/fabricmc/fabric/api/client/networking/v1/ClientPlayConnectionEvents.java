// Stand-in for Fabric API's ClientPlayConnectionEvents: not Fabric, only what syrevel-relics calls.
// Minecraft fires JOIN when the launcher's client joins and DISCONNECT when it leaves.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

public final class ClientPlayConnectionEvents {
    public static final Event<Join> JOIN = EventFactory.createArrayBacked(Join.class,
            listeners -> (handler, sender, client) -> { for (var l : listeners) l.onPlayReady(handler, sender, client); });
    public static final Event<Disconnect> DISCONNECT = EventFactory.createArrayBacked(Disconnect.class,
            listeners -> (handler, client) -> { for (var l : listeners) l.onPlayDisconnect(handler, client); });

    private ClientPlayConnectionEvents() {}

    @FunctionalInterface public interface Join {
        void onPlayReady(ClientPacketListener handler, PacketSender sender, Minecraft client);
    }

    @FunctionalInterface public interface Disconnect {
        void onPlayDisconnect(ClientPacketListener handler, Minecraft client);
    }
}
