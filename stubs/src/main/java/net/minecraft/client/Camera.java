// Stand-in for Minecraft's Camera: not the game, only what syrevel-relics calls.
// Where the view is: at the camera entity's eyes (interpolated by the partial tick) looking along
// its rotation, or 4 blocks behind (in front, when mirrored) in third person.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private static final float DEGREES_TO_RADIANS = (float) (Math.PI / 180.0);
    private static final float THIRD_PERSON_DISTANCE = 4.0F;

    private Level level;
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private final BlockPos.MutableBlockPos blockPosition = new BlockPos.MutableBlockPos();
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, -1.0F);
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f left = new Vector3f(-1.0F, 0.0F, 0.0F);
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    private boolean detached;
    private boolean panoramicMode;
    private float fov = 70.0F;

    /** Follows the client's camera entity for this frame. */
    public void update(DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        Entity cameraEntity = minecraft.getCameraEntity();
        if (cameraEntity == null || minecraft.level == null) return;
        level = minecraft.level;
        entity = cameraEntity;
        detached = !minecraft.options.getCameraType().isFirstPerson();
        float partialTick = getCameraEntityPartialTicks(deltaTracker);
        alignWithEntity(partialTick);
        fov = calculateFov(partialTick);
    }

    public float getCameraEntityPartialTicks(DeltaTracker deltaTracker) {
        return deltaTracker.getGameTimeDeltaPartialTick(true);
    }

    public void alignWithEntity(float partialTick) {
        setRotation(entity.getViewYRot(partialTick), entity.getViewXRot(partialTick));
        setPosition(entity.getEyePosition(partialTick));
        if (detached) {
            if (Minecraft.getInstance().options.getCameraType().isMirrored()) setRotation(yRot + 180.0F, -xRot);
            // Always backs off the full 4 blocks, even through walls, while the game shortens this
            // distance when blocks lie between the eyes and the camera.
            move(-THIRD_PERSON_DISTANCE, 0.0F, 0.0F);
        }
    }

    public float calculateFov(float partialTick) {
        // Returns the field-of-view option unchanged, while the game adjusts it further, for
        // example while the camera is under water.
        return Minecraft.getInstance().options.fov().get().floatValue();
    }

    protected void setRotation(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        rotation.rotationYXZ((float) Math.PI - yRot * DEGREES_TO_RADIANS, -xRot * DEGREES_TO_RADIANS, 0.0F);
        forwards.set(0.0F, 0.0F, -1.0F).rotate(rotation);
        up.set(0.0F, 1.0F, 0.0F).rotate(rotation);
        left.set(-1.0F, 0.0F, 0.0F).rotate(rotation);
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
        blockPosition.set(position.x, position.y, position.z);
    }

    /** Moves along the view: forwards, up and left. */
    protected void move(float forward, float upward, float leftward) {
        setPosition(position.add(forwards.x() * forward + up.x() * upward + left.x() * leftward,
                forwards.y() * forward + up.y() * upward + left.y() * leftward,
                forwards.z() * forward + up.z() * upward + left.z() * leftward));
    }

    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return blockPosition; }
    public float xRot() { return xRot; }
    public float yRot() { return yRot; }
    public Quaternionf rotation() { return rotation; }
    public Entity entity() { return entity; }
    public Level level() { return level; }
    public boolean isPanoramicMode() { return panoramicMode; }
    public void setPanoramicMode(boolean panoramicMode) { this.panoramicMode = panoramicMode; }
    public float fov() { return fov; }
}
