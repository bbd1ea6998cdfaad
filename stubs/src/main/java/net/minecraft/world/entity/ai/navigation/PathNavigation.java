// Stand-in for Minecraft's PathNavigation: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;

/** Straight-line navigation: heads for one target position through the mob's move control until reached or stopped. */
public class PathNavigation {
    protected final Mob mob;
    private double targetX;
    private double targetY;
    private double targetZ;
    private double speedModifier;
    private boolean active;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
        this.speedModifier = speed;
        this.active = true;
        return true;
    }

    public void tick() {
        if (!active) return;
        double dx = targetX - mob.getX();
        double dz = targetZ - mob.getZ();
        if (dx * dx + dz * dz < 0.25) {
            stop();
            return;
        }
        mob.getMoveControl().setWantedPosition(targetX, targetY, targetZ, speedModifier);
    }

    public boolean isDone() { return !active; }

    public void stop() { active = false; }
}
