// Stand-in for Minecraft's MoveControl: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Steers the mob toward a wanted position: turns its yaw and sets its horizontal motion. */
public class MoveControl implements Control {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speed;
        if (operation != Operation.JUMPING) operation = Operation.MOVE_TO;
    }

    public void tick() {
        if (operation != Operation.MOVE_TO) return;
        operation = Operation.WAIT;
        double dx = wantedX - mob.getX();
        double dy = wantedY - mob.getY();
        double dz = wantedZ - mob.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal * horizontal + dy * dy < 2.5E-7) return;
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        mob.setYRot(rotlerp(mob.getYRot(), yaw, 90.0F));
        // Here motion is set directly and capped by distance, while the game hands the speed to
        // the mob's own movement and jumps steps; STRAFE and JUMPING get no handling.
        double speed = speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        if (horizontal > 1.0E-7) {
            double step = Math.min(speed, horizontal);
            Vec3 motion = mob.getDeltaMovement();
            mob.setDeltaMovement(dx / horizontal * step, motion.y, dz / horizontal * step);
        }
    }

    protected float rotlerp(float from, float to, float maxStep) {
        float result = Mth.approachDegrees(from, to, maxStep);
        while (result < 0.0F) result += 360.0F;
        while (result > 360.0F) result -= 360.0F;
        return result;
    }

    public enum Operation { WAIT, MOVE_TO, STRAFE, JUMPING }
}
