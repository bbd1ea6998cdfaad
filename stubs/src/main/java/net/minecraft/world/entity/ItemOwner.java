// Stand-in for Minecraft's ItemOwner: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Whatever holds or shows an item: its level, place and facing; a living entity says so. */
public interface ItemOwner {
    Level level();

    Vec3 position();

    float getVisualRotationYInDegrees();

    default LivingEntity asLivingEntity() {
        return null;
    }
}
