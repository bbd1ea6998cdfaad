// Stand-in for Fabric API's ServerEntityEvents: not Fabric, only what syrevel-relics calls.
// LOAD fires when an entity joins a server level, UNLOAD when it leaves one.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class ServerEntityEvents {
    public static final Event<Load> ENTITY_LOAD = EventFactory.createArrayBacked(Load.class,
            listeners -> (entity, level) -> { for (var l : listeners) l.onLoad(entity, level); });
    public static final Event<Unload> ENTITY_UNLOAD = EventFactory.createArrayBacked(Unload.class,
            listeners -> (entity, level) -> { for (var l : listeners) l.onUnload(entity, level); });

    private ServerEntityEvents() {}

    @FunctionalInterface public interface Load { void onLoad(Entity entity, ServerLevel level); }
    @FunctionalInterface public interface Unload { void onUnload(Entity entity, ServerLevel level); }
}
