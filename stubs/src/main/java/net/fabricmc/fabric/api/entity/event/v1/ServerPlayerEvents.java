// Stand-in for Fabric API's ServerPlayerEvents: not Fabric, only what syrevel-relics calls.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayerEvents {
    public static final Event<AfterRespawn> AFTER_RESPAWN = EventFactory.createArrayBacked(AfterRespawn.class,
            listeners -> (oldPlayer, newPlayer, alive) -> { for (var l : listeners) l.afterRespawn(oldPlayer, newPlayer, alive); });

    private ServerPlayerEvents() {}

    @FunctionalInterface public interface AfterRespawn { void afterRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive); }
}
