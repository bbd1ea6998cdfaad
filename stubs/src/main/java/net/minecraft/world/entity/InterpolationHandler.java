// Stand-in for Minecraft's InterpolationHandler: not the game, only what syrevel-relics calls.
// Moves its entity a share of the way to the last target each tick, over a fixed number of steps.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class InterpolationHandler {
    private final Entity entity;
    private final int interpolationSteps;
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private int steps;

    public InterpolationHandler(Entity entity, int interpolationSteps) {
        this.entity = entity;
        this.interpolationSteps = interpolationSteps;
    }

    public InterpolationHandler(Entity entity) {
        this(entity, 3);
    }

    public void interpolateTo(Vec3 position, float yRot, float xRot) {
        if (interpolationSteps == 0) {
            entity.snapTo(position, yRot, xRot);
            cancel();
            return;
        }
        this.steps = interpolationSteps;
        this.position = position;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 position() { return steps > 0 ? position : entity.position(); }
    public float yRot() { return steps > 0 ? yRot : entity.getYRot(); }
    public float xRot() { return steps > 0 ? xRot : entity.getXRot(); }

    public void interpolate() {
        if (steps <= 0) return;
        double share = 1.0 / steps;
        entity.setPos(entity.position().lerp(position, share));
        entity.setYRot(entity.getYRot() + (float) Mth.wrapDegrees(yRot - entity.getYRot()) * (float) share);
        entity.setXRot(entity.getXRot() + (xRot - entity.getXRot()) * (float) share);
        steps--;
    }

    public void cancel() {
        steps = 0;
    }
}
