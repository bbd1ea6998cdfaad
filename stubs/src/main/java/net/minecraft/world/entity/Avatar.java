// Stand-in for Minecraft's Avatar: not the game, only what syrevel-relics calls.
// The humanoid the game draws as a player model (players and mannequins).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Avatar extends LivingEntity {
    public static final Vec3 DEFAULT_VEHICLE_ATTACHMENT = new Vec3(0.0, 0.6, 0.0);

    protected Avatar(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }
}
