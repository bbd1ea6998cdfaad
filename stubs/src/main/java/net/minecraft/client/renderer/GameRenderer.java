// Stand-in for Minecraft's GameRenderer: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.ProjectionType;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Holds the main camera; a level frame extracts the camera, sets the projection, runs the level
 * renderer, then draws the first-person hands.
 */
public class GameRenderer {
    private static final float NEAR_PLANE = 0.05F;
    private static final float FAR_PLANE = 1024.0F;
    private final Camera mainCamera = new Camera();
    private final ProjectionMatrixBuffer levelProjectionMatrixBuffer = new ProjectionMatrixBuffer("level");
    private final LevelRenderState levelRenderState = new LevelRenderState();
    private final SubmitNodeStorage handSubmits = new SubmitNodeStorage();

    public Camera getMainCamera() {
        return mainCamera;
    }

    public void renderLevel(DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        mainCamera.update(deltaTracker);
        CameraRenderState cameraState = levelRenderState.cameraRenderState;
        cameraState.pos = mainCamera.position();
        cameraState.orientation = new Quaternionf(mainCamera.rotation());
        cameraState.isPanoramicMode = mainCamera.isPanoramicMode();
        cameraState.hudFov = mainCamera.fov();
        cameraState.viewRotationMatrix = new Matrix4f().rotation(new Quaternionf(cameraState.orientation).conjugate());

        PoseStack poseStack = new PoseStack();
        bobHurt(cameraState, poseStack);
        Window window = minecraft.getWindow();
        // The far plane here is fixed at 1024 blocks, while Minecraft derives the far plane from
        // the render distance.
        Matrix4f projection = new Matrix4f()
                .setPerspective(mainCamera.fov() * (float) (Math.PI / 180.0),
                        (float) window.getWidth() / window.getHeight(), NEAR_PLANE, FAR_PLANE)
                .mul(poseStack.last().pose());
        GpuBufferSlice projectionBuffer = levelProjectionMatrixBuffer.getBuffer(projection);
        RenderSystem.setProjectionMatrix(projectionBuffer, ProjectionType.PERSPECTIVE);

        Matrix4f modelView = new Matrix4f(cameraState.viewRotationMatrix);
        cameraState.cullFrustum = new Frustum(modelView, projection);
        cameraState.cullFrustum.prepare(cameraState.pos.x, cameraState.pos.y, cameraState.pos.z);
        RenderSystem.getModelViewStack().pushMatrix();
        RenderSystem.getModelViewStack().mul(modelView);
        try {
            minecraft.levelRenderer.renderLevel(levelRenderState);
        } finally {
            RenderSystem.getModelViewStack().popMatrix();
        }
        renderItemInHand(deltaTracker.getGameTimeDeltaPartialTick(false));
    }

    /** The first-person hands, when the camera is the local player's eyes; their submits are dropped. */
    private void renderItemInHand(float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!minecraft.options.getCameraType().isFirstPerson() || minecraft.options.hideGui
                || minecraft.getCameraEntity() != minecraft.player) return;
        minecraft.getEntityRenderDispatcher().getItemInHandRenderer().renderHandsWithItems(partialTick, new PoseStack(),
                handSubmits, minecraft.player, minecraft.getEntityRenderDispatcher().getPackedLightCoords(minecraft.player, partialTick));
        handSubmits.clear();
    }

    /** The hurt tilt of the view; the stand-in's camera applies none. */
    private void bobHurt(CameraRenderState cameraState, PoseStack poseStack) {
    }

    /**
     * The crosshair (Minecraft.hitResult) from the camera entity's eyes along its look: the nearest
     * pickable entity within the player's entity interaction range, unless a block's outline is
     * nearer; else that block within the block interaction range; else a miss.
     */
    public void pick(float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        Entity camera = minecraft.getCameraEntity();
        if (camera == null || minecraft.level == null || minecraft.player == null) return;
        Player player = minecraft.player;
        double blockRange = player.blockInteractionRange();
        double entityRange = player.entityInteractionRange();
        Vec3 eye = camera.getEyePosition(partialTick);
        Vec3 look = camera.getViewVector(partialTick);
        double reach = Math.max(blockRange, entityRange);
        BlockHitResult block = minecraft.level.clip(new ClipContext(eye, eye.add(look.scale(reach)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, camera));
        double blockDistance = block.getType() == HitResult.Type.MISS ? Double.MAX_VALUE : eye.distanceTo(block.getLocation());
        double entityReach = Math.min(entityRange, blockDistance);
        Vec3 end = eye.add(look.scale(entityReach));
        AABB area = camera.getBoundingBox().expandTowards(look.scale(entityReach)).inflate(1.0);
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(minecraft.level, camera, eye, end, area,
                e -> !e.isSpectator() && e.isPickable(), 0.0F);
        if (entity != null) {
            // This stub sets only hitResult, whereas Minecraft's pick also sets
            // crosshairPickEntity to the entity hit; here that field is left as it was.
            minecraft.hitResult = entity;
        } else if (block.getType() != HitResult.Type.MISS && blockDistance <= blockRange) {
            minecraft.hitResult = block;
        } else {
            Vec3 missed = eye.add(look.scale(reach));
            minecraft.hitResult = BlockHitResult.miss(missed, Direction.getNearest(look), BlockPos.containing(missed));
        }
    }
}
