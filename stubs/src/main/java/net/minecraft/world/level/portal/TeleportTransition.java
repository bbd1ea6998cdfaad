// Stand-in for Minecraft's TeleportTransition: not the game, only what syrevel-relics calls.
package net.minecraft.world.level.portal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

/**
 * The game's record also holds missingRespawnBlock, asPassenger and relatives flags; this stub has
 * none of them.
 */
public record TeleportTransition(ServerLevel newLevel, Vec3 position, Vec3 deltaMovement, float yRot, float xRot,
        PostTeleportTransition postTeleportTransition) {
    public static final PostTeleportTransition DO_NOTHING = entity -> {};
    /** Keeps the arrival chunks loaded for a moment, as a portal does. */
    public static final PostTeleportTransition PLACE_PORTAL_TICKET = TeleportTransition::placePortalTicket;

    private static void placePortalTicket(Entity entity) {
        if (entity.level() instanceof ServerLevel level) {
            level.getChunkSource().addTicketWithRadius(TicketType.PORTAL, ChunkPos.containing(entity.position()), 3);
        }
    }

    @FunctionalInterface
    public interface PostTeleportTransition {
        void onTransition(Entity entity);

        default PostTeleportTransition then(PostTeleportTransition next) {
            return entity -> {
                onTransition(entity);
                next.onTransition(entity);
            };
        }
    }
}
