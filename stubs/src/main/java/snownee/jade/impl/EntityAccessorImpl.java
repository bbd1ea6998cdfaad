// Stand-in for Jade's EntityAccessorImpl: not Jade, only what syrevel-relics calls.
package snownee.jade.impl;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import snownee.jade.api.EntityAccessor;

public record EntityAccessorImpl(Level getLevel, Player getPlayer, Entity getEntity, EntityHitResult getHitResult) implements EntityAccessor {
    public static final class Builder implements EntityAccessor.Builder {
        private Level level;
        private Player player;
        private Entity entity;
        private EntityHitResult hit;

        @Override public Builder level(Level level) { this.level = level; return this; }
        @Override public Builder player(Player player) { this.player = player; return this; }
        @Override public Builder entity(Entity entity) { this.entity = entity; return this; }
        @Override public Builder hit(EntityHitResult hit) { this.hit = hit; return this; }

        /**
         * Only the level, player, entity and hit are copied; Jade's builder also carries more of
         * the accessor, such as its server data.
         */
        @Override
        public Builder from(EntityAccessor accessor) {
            level = accessor.getLevel();
            player = accessor.getPlayer();
            entity = accessor.getEntity();
            hit = accessor.getHitResult();
            return this;
        }

        @Override public EntityAccessor build() { return new EntityAccessorImpl(level, player, entity, hit); }
    }
}
