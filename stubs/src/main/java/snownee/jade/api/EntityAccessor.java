// Stand-in for Jade's EntityAccessor: not Jade, only what syrevel-relics calls.
package snownee.jade.api;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public interface EntityAccessor extends Accessor<EntityHitResult> {
    Entity getEntity();

    interface Builder {
        Builder level(Level level);

        Builder player(Player player);

        Builder entity(Entity entity);

        Builder hit(EntityHitResult hit);

        /** Starts from everything the accessor holds. */
        Builder from(EntityAccessor accessor);

        EntityAccessor build();
    }
}
