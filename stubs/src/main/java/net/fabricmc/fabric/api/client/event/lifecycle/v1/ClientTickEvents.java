// Stand-in for Fabric API's ClientTickEvents: not Fabric, only what syrevel-relics calls.
// Minecraft.tick() fires START before and END after its queued tasks and level tick.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;

public final class ClientTickEvents {
    public static final Event<StartTick> START_CLIENT_TICK = EventFactory.createArrayBacked(StartTick.class,
            listeners -> client -> { for (var l : listeners) l.onStartTick(client); });
    public static final Event<EndTick> END_CLIENT_TICK = EventFactory.createArrayBacked(EndTick.class,
            listeners -> client -> { for (var l : listeners) l.onEndTick(client); });

    private ClientTickEvents() {}

    @FunctionalInterface public interface StartTick { void onStartTick(Minecraft client); }
    @FunctionalInterface public interface EndTick { void onEndTick(Minecraft client); }
}
