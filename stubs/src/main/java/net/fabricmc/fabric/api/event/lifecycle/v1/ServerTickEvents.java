// Stand-in for Fabric API's ServerTickEvents: not Fabric, only what syrevel-relics calls.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class ServerTickEvents {
    public static final Event<StartTick> START_SERVER_TICK = EventFactory.createArrayBacked(StartTick.class,
            listeners -> server -> { for (var l : listeners) l.onStartTick(server); });
    public static final Event<EndTick> END_SERVER_TICK = EventFactory.createArrayBacked(EndTick.class,
            listeners -> server -> { for (var l : listeners) l.onEndTick(server); });
    public static final Event<EndWorldTick> END_LEVEL_TICK = EventFactory.createArrayBacked(EndWorldTick.class,
            listeners -> level -> { for (var l : listeners) l.onEndTick(level); });

    private ServerTickEvents() {}

    @FunctionalInterface public interface StartTick { void onStartTick(MinecraftServer server); }
    @FunctionalInterface public interface EndTick { void onEndTick(MinecraftServer server); }
    @FunctionalInterface public interface EndWorldTick { void onEndTick(ServerLevel level); }
}
