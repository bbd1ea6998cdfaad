// Stand-in for Fabric API's ClientEntityEvents: not Fabric, only what syrevel-relics calls.
// ClientLevel fires LOAD when an entity joins it and UNLOAD when it leaves.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

public final class ClientEntityEvents {
    public static final Event<Load> ENTITY_LOAD = EventFactory.createArrayBacked(Load.class,
            listeners -> (entity, level) -> { for (var l : listeners) l.onLoad(entity, level); });
    public static final Event<Unload> ENTITY_UNLOAD = EventFactory.createArrayBacked(Unload.class,
            listeners -> (entity, level) -> { for (var l : listeners) l.onUnload(entity, level); });

    private ClientEntityEvents() {}

    @FunctionalInterface public interface Load { void onLoad(Entity entity, ClientLevel level); }
    @FunctionalInterface public interface Unload { void onUnload(Entity entity, ClientLevel level); }
}
