// Stand-in for Minecraft's LookControl: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

/** Turns the mob's head (and pitch) toward the last point it was asked to look at, limited per tick. */
public class LookControl implements Control {
    protected final Mob mob;
    protected float yMaxRotSpeed;
    protected float xMaxRotAngle;
    protected int lookAtCooldown;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(double x, double y, double z) {
        // Fixed at 10 and 40 here, while the game reads the mob's head turn speed and max head
        // pitch, which some mobs override.
        setLookAt(x, y, z, 10.0F, 40.0F);
    }

    public void setLookAt(double x, double y, double z, float yMaxRotSpeed, float xMaxRotAngle) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.yMaxRotSpeed = yMaxRotSpeed;
        this.xMaxRotAngle = xMaxRotAngle;
        this.lookAtCooldown = 2;
    }

    public void tick() {
        if (lookAtCooldown <= 0) return;
        lookAtCooldown--;
        double dx = wantedX - mob.getX();
        double dy = wantedY - mob.getEyeY();
        double dz = wantedZ - mob.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (Math.abs(dx) > 1.0E-5 || Math.abs(dz) > 1.0E-5) {
            float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
            mob.yHeadRot = Mth.approachDegrees(mob.yHeadRot, yaw, yMaxRotSpeed);
        }
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        mob.setXRot(Mth.approachDegrees(mob.getXRot(), pitch, xMaxRotAngle));
    }
}
