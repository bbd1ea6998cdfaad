// Stand-in for Jade's Accessor: not Jade, only what syrevel-relics calls.
// What the crosshair points at, with the level and player it was looked up for.
package snownee.jade.api;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public interface Accessor<T extends HitResult> {
    Level getLevel();

    Player getPlayer();

    T getHitResult();
}
