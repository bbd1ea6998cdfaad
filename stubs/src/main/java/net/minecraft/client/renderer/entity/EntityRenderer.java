// Stand-in for Minecraft's EntityRenderer: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Turns an entity into a render state each frame and submits that state; the base draws nothing. */
public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
    }

    /**
     * Block light 15 while burning, else 0; sky light 15, since the stand-in level keeps no light
     * engine and every position is open to the sky.
     */
    public final int getPackedLightCoords(T entity, float partialTick) {
        int block = entity.getRemainingFireTicks() > 0 ? 15 : 0;
        int sky = 15;
        return block << 4 | sky << 20;
    }

    public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ) {
        if (!entity.shouldRender(camX, camY, camZ)) return false;
        return frustum.isVisible(getBoundingBoxForCulling(entity));
    }

    protected AABB getBoundingBoxForCulling(T entity) {
        return entity.getBoundingBox().inflate(0.5);
    }

    public abstract S createRenderState();

    /** A new state filled from the entity (a frame keeps every entity's state until it submits them). */
    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    public void extractRenderState(T entity, S state, float partialTick) {
        Vec3 position = entity.getPosition(partialTick);
        state.entityType = entity.getType();
        state.x = position.x;
        state.y = position.y;
        state.z = position.z;
        state.ageInTicks = entity.tickCount + partialTick;
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
        state.eyeHeight = entity.getEyeHeight();
        state.isInvisible = entity.isInvisible();
        state.isDiscrete = entity.isCrouching();
        state.displayFireAnimation = entity.getRemainingFireTicks() > 0 && !entity.isSpectator();
        state.lightCoords = getPackedLightCoords(entity, partialTick);
        state.distanceToCameraSq = entityRenderDispatcher.distanceToSqr(entity);
        state.nameTag = entity.hasCustomName() ? entity.getDisplayName() : null;
    }

    /** The name tag, fire and shadow would be drawn here; the stand-in draws nothing. */
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
    }
}
