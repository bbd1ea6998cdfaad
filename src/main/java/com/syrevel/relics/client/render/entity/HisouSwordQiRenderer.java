/*
 * Renders the sword qi entity as a textured mesh body with an afterimage trail and, when enabled
 * and nearby, a soft glow. The constructor loads the mesh and samples thirteen trail root points
 * along it in model space. Each frame, extraction copies the flight angles and variant, turns up
 * to eight interpolated past positions into a trail path relative to the entity, and rotates the
 * root points into the current orientation. Submit then queues the trail, the optional glow at
 * order 1, and the oriented body, with a second enlarged body in place of the glow when neither
 * glow nor a shader pack is active.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.SoftGlow;
import com.syrevel.relics.client.WorldEffectTransparency;
import com.syrevel.relics.client.model.HisouSwordQiMesh;
import com.syrevel.relics.client.render.item.EffectRenderLayers;
import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.syrevel.relics.entity.HisouSwordQiEntity;
import com.syrevel.relics.mixin.SupernovaRenderTypeInvoker;
import com.syrevel.relics.skill.HisouSwordQiRules;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3d;
import org.joml.Vector3d;

/**
 * Renders the Hisou sword qi: a textured mesh body, its afterimage trail and an optional glow.
 */
public final class HisouSwordQiRenderer extends EntityRenderer<HisouSwordQiEntity, HisouSwordQiRenderer.State> {
    /**
     * Per-frame snapshot filled by extractRenderState; variant indexes the per-variant render type
     * arrays.
     */
    public static final class State extends EntityRenderState {
        float yaw;
        float pitch;
        float roll;
        int variant;
        List<Vec3> trail = List.of();
        /** Trail root points rotated into the entity's current orientation. */
        Vec3[] roots;
    }

    /**
     * One render type per variant for the normal body, the shader-pack body and the shader-pack
     * trail; a variant number must be a valid index into all three.
     */
    private static final RenderType[] TYPES = new RenderType[HisouSwordQiRules.VARIANTS];
    private static final RenderType[] PACK_TYPES = new RenderType[HisouSwordQiRules.VARIANTS];
    private static final RenderType[] PACK_TRAILS = new RenderType[HisouSwordQiRules.VARIANTS];
    private final HisouSwordQiMesh mesh;
    /** Trail root points sampled along the mesh in model coordinates. */
    private final Vec3[] roots;

    static {
        // Array position fixes each texture's variant number: 0 fire, 1 cloud, 2 white.
        String[] names = {"fire", "cloud", "white"};
        for (int index = 0; index < names.length; index++) {
            int variant = index;
            Identifier texture = SyrevelRelics.id("textures/entity/hisou_sword_qi_" + names[index] + ".png");
            // The normal body samples its texture with repeat wrapping and nearest filtering
            // through the emissive translucent entity pipeline with the overlay enabled.
            TYPES[index] = WorldEffectTransparency.layer(SupernovaRenderTypeInvoker.createCosmos("syrevel_hisou_qi_" + names[index],
                    RenderSetup.builder(RenderPipelines.ENTITY_TRANSLUCENT_EMISSIVE)
                            .useOverlay()
                            .withTexture("Sampler0", texture,
                                    () -> RenderSystem.getSamplerCache().getRepeat(FilterMode.NEAREST))
                            .createRenderSetup()));
            // Shader-pack replacements for the same texture and filter, plus a named textured
            // trail layer per variant.
            PACK_TYPES[index] = EffectRenderLayers.repeated("syrevel_hisou_qi_pack_" + names[index],
                    texture, FilterMode.NEAREST);
            PACK_TRAILS[variant] =
                    EffectRenderLayers.textured("hisou_qi_trail_" + names[variant]);
        }
    }

    public HisouSwordQiRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Reads the mesh JSON once per renderer; a missing resource or read failure becomes an
        // IllegalStateException, so the renderer cannot be built without the mesh.
        try (BufferedReader reader = Minecraft.getInstance().getResourceManager()
                .getResourceOrThrow(SyrevelRelics.id("effect_models/hisou_sword_qi.json")).openAsReader()) {
            mesh = HisouSwordQiMesh.parse(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (IOException error) {
            throw new IllegalStateException("Cannot load Hisou sword qi mesh", error);
        }
        // Thirteen evenly spaced samples from -1.45 to 1.45 in steps of 2.9 / 12, about 0.24, so
        // index 6 samples 0.
        roots = new Vec3[13];
        for (int index = 0; index < roots.length; index++) {
            roots[index] = mesh.trailRoot(-1.45 + 2.9 * index / (roots.length - 1));
        }
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    protected AABB getBoundingBoxForCulling(HisouSwordQiEntity entity) {
        // The margin grows with the mesh radius and adds 6.4 for the trail and glow that extend
        // past the entity's own box.
        return entity.getBoundingBox().inflate(mesh.radius() + 6.4);
    }

    @Override
    public void extractRenderState(HisouSwordQiEntity entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.yaw = entity.flightYaw();
        state.pitch = entity.flightPitch();
        state.roll = entity.roll();
        state.variant = entity.variant();
        Vec3 origin = entity.getPosition(partialTicks);
        // Up to eight segments of recent history, each an offset from the interpolated position.
        Vec3[] deltas = new Vec3[8];
        for (int i = 0; i < deltas.length; i++) {
            Vec3 newer = entity.trailPosition(i);
            Vec3 older = entity.trailPosition(i + 1);
            // Interpolating between two stored positions with the partial tick keeps the trail
            // moving smoothly with the body; a segment missing either end stays null.
            deltas[i] = older == null || newer == null ? null : older.lerp(newer, partialTicks).subtract(origin);
        }
        state.trail = HisouSwordQiTrail.path(deltas);
        // Same rotation order as orient, so the roots line up with the drawn mesh; orient's depth
        // flattening is not applied to the roots, and both sequences must change together.
        Matrix3d rotation = new Matrix3d().rotateY(Math.toRadians(-state.yaw))
                .rotateX(Math.toRadians(state.pitch))
                .rotateZ(Math.toRadians(state.roll))
                .rotateY(Math.toRadians(HisouSwordQiRules.MODEL_YAW));
        // A fresh array per frame, so the state never shares the renderer's model-space roots.
        state.roots = new Vec3[roots.length];
        for (int index = 0; index < roots.length; index++) {
            Vec3 source = roots[index];
            Vector3d transformed = rotation.transform(new Vector3d(source.x, source.y, source.z));
            state.roots[index] = new Vec3(transformed.x, transformed.y, transformed.z);
        }
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (GoheiShaderCompat.isShadowPass()) return;
        List<Vec3> trail = state.trail;
        Vec3[] sourceRoots = state.roots;
        int trailVariant = state.variant;
        boolean shaderPassCompatible = GoheiShaderCompat.isShaderPackActive();
        // A trail needs at least two points to form a segment.
        if (trail.size() > 1) {
            collector.submitCustomGeometry(poseStack, shaderPassCompatible
                            ? PACK_TRAILS[trailVariant]
                            : EffectRenderLayers.translucent(CelestialSigil.WHITE),
                    (pose, consumer) ->
                    HisouSwordQiTrail.emit(pose, consumer, trail, sourceRoots, trailVariant, shaderPassCompatible));
        }
        // Glow is limited to cameras within 64 blocks and shares the camera-facing normal of the
        // current billboard.
        boolean magicalGlow = SoftGlow.enabled()
                && camera.pos.distanceToSqr(state.x, state.y, state.z) < 64.0 * 64.0;
        if (magicalGlow) {
            Vec3 normal = SoftGlow.billboard(camera.orientation).normal();
            collector.order(1).submitCustomGeometry(poseStack, SoftGlow.layer(),
                    (pose, consumer) ->
                    HisouSwordQiTrail.glow(pose, consumer, trail, sourceRoots, trailVariant, normal));
        }
        // The orientation applies only to the body; popping before super.submit gives the base
        // renderer the untransformed stack.
        poseStack.pushPose();
        orient(state, poseStack);
        // A shader pack switches the body to its repeated-texture layer; otherwise the emissive
        // type is used.
        collector.submitCustomGeometry(poseStack, shaderPassCompatible ? PACK_TYPES[state.variant] : TYPES[state.variant],
                (pose, consumer) -> mesh.emit(pose, consumer, 0xFFE7EBF0));
        // Without glow or a shader pack, a second copy of the mesh, widened by 5.5% and stretched
        // 1.6 times in depth, is drawn through the same layer with its own colour value.
        if (!magicalGlow && !shaderPassCompatible) {
            poseStack.scale(1.055F, 1.055F, 1.6F);
            collector.submitCustomGeometry(poseStack, TYPES[state.variant],
                    (pose, consumer) -> mesh.emit(pose, consumer, 0x18FFFFFF));
        }
        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
    }

    /**
     * Rotates the pose into flight orientation, yaw negated then pitch, roll and the fixed model
     * yaw, in the same order as the root rotation in extractRenderState, then flattens depth.
     */
    private static void orient(State state, PoseStack poseStack) {
        poseStack.mulPose(Axis.YP.rotationDegrees(-state.yaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(state.pitch));
        poseStack.mulPose(Axis.ZP.rotationDegrees(state.roll));
        poseStack.mulPose(Axis.YP.rotationDegrees((float) HisouSwordQiRules.MODEL_YAW));
        // Flatten the mesh along its depth axis.
        poseStack.scale(1.0F, 1.0F, HisouSwordQiRules.MODEL_DEPTH_SCALE);
    }
}
