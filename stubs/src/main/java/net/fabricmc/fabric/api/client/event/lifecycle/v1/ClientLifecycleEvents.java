// Stand-in for Fabric API's ClientLifecycleEvents: not Fabric, only what syrevel-relics calls.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;

public final class ClientLifecycleEvents {
    public static final Event<ClientStarted> CLIENT_STARTED = EventFactory.createArrayBacked(ClientStarted.class,
            listeners -> client -> { for (var l : listeners) l.onClientStarted(client); });
    public static final Event<ClientStopping> CLIENT_STOPPING = EventFactory.createArrayBacked(ClientStopping.class,
            listeners -> client -> { for (var l : listeners) l.onClientStopping(client); });

    private ClientLifecycleEvents() {}

    @FunctionalInterface public interface ClientStarted { void onClientStarted(Minecraft client); }
    @FunctionalInterface public interface ClientStopping { void onClientStopping(Minecraft client); }
}
