// Stand-in for Minecraft's GameEvent: not the game, only what syrevel-relics calls.
// Game events feed sculk sensors and wardens, which the stand-in does not have.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public record GameEvent(int notificationRadius) {
    public static final Holder<GameEvent> PROJECTILE_SHOOT = Holder.direct(new GameEvent(16));

    public record Context(Entity sourceEntity, BlockState affectedState) {
        public static Context of(Entity source) { return new Context(source, null); }

        public static Context of(Entity source, BlockState state) { return new Context(source, state); }

        public static Context of(BlockState state) { return new Context(null, state); }
    }
}
