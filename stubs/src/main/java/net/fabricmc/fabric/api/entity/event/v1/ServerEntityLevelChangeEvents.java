// Stand-in for Fabric API's ServerEntityWorldChangeEvents (Mojang-named): not Fabric, only what syrevel-relics calls.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class ServerEntityLevelChangeEvents {
    public static final Event<AfterEntityChange> AFTER_ENTITY_CHANGE_LEVEL = EventFactory.createArrayBacked(AfterEntityChange.class,
            listeners -> (original, copy, origin, destination) -> {
                for (var l : listeners) l.afterChangeLevel(original, copy, origin, destination);
            });
    public static final Event<AfterPlayerChange> AFTER_PLAYER_CHANGE_LEVEL = EventFactory.createArrayBacked(AfterPlayerChange.class,
            listeners -> (player, origin, destination) -> { for (var l : listeners) l.afterChangeLevel(player, origin, destination); });

    private ServerEntityLevelChangeEvents() {}

    @FunctionalInterface public interface AfterEntityChange {
        void afterChangeLevel(Entity originalEntity, Entity newEntity, ServerLevel origin, ServerLevel destination);
    }
    @FunctionalInterface public interface AfterPlayerChange {
        void afterChangeLevel(ServerPlayer player, ServerLevel origin, ServerLevel destination);
    }
}
