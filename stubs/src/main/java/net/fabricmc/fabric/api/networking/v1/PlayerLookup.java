// Stand-in for Fabric API's PlayerLookup: not Fabric, only what syrevel-relics calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class PlayerLookup {
    /** How far the stand-in's levels track an entity for a player. */
    private static final double TRACKING_RANGE = 128.0;

    private PlayerLookup() {}

    public static Collection<ServerPlayer> around(ServerLevel level, Vec3 pos, double radius) {
        var result = new ArrayList<ServerPlayer>();
        for (ServerPlayer player : level.players()) {
            if (player.position().distanceToSqr(pos) <= radius * radius) result.add(player);
        }
        return result;
    }

    public static Collection<ServerPlayer> tracking(Entity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            throw new IllegalArgumentException("Only supported on server worlds!");
        }
        // Tracking here means any player in this level within 128 blocks; Fabric asks the level's
        // entity tracker instead.
        var result = around(level, entity.position(), TRACKING_RANGE);
        result.remove(entity);
        return result;
    }
}
