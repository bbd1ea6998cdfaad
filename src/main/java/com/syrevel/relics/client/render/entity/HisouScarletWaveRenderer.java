/*
 * Draws one row of scarlet pellets for a wave entity, rebuilding their positions every frame from
 * the copied directions, interpolated age, row and caster. Extraction copies those values into the
 * render state. Submit turns them into pellets relative to a muzzle-shifted emitter and queues up
 * to three layers: trails, heads at order 1, and soft halos at order 2. Squared camera distances
 * choose which layers and how much detail each pellet gets.
 */
package com.syrevel.relics.client.render.entity;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.HisouScarletMuzzle;
import com.syrevel.relics.client.HisouScarletPellets;
import com.syrevel.relics.client.SoftGlow;
import com.syrevel.relics.client.render.item.EffectRenderLayers;
import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.syrevel.relics.entity.HisouScarletWaveEntity;
import com.syrevel.relics.mixin.SupernovaPipelineInvoker;
import com.syrevel.relics.mixin.SupernovaRenderTypeInvoker;
import com.syrevel.relics.skill.HisouScarletRules;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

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

/**
 * Renders a row of Hisou scarlet pellets, rebuilt each frame from the wave's directions,
 * age, row and caster.
 */
public final class HisouScarletWaveRenderer
        extends EntityRenderer<HisouScarletWaveEntity, HisouScarletWaveRenderer.State> {

    /**
     * Holder class, so the trail pipeline is registered and its render type built only when TRAIL
     * is first read; the ternary in submit reads it only while no shader pack is active.
     */
    private static final class Material {
        private static final RenderType TRAIL = create();

        private static RenderType create() {
            Identifier location = SyrevelRelics.id("core/hisou_scarlet_trail");
            // One shader location serves as both vertex and fragment shader; quads carry position,
            // texture and colour, blend translucently with less-or-equal depth comparison, and
            // face culling is off so both sides show.
            RenderPipeline.Builder builder = RenderPipeline.builder(RenderPipelines.DEBUG_FILLED_SNIPPET)
                    .withLocation(SyrevelRelics.id("pipeline/hisou_scarlet_trail"))
                    .withVertexShader(location)
                    .withFragmentShader(location)
                    .withVertexFormat(DefaultVertexFormat.POSITION_TEX_COLOR,
                            VertexFormat.Mode.QUADS)
                    .withUniform("Globals", UniformType.UNIFORM_BUFFER)
                    .withUniform("Fog", UniformType.UNIFORM_BUFFER)
                    .withDepthStencilState(new DepthStencilState(
                            CompareOp.LESS_THAN_OR_EQUAL, false))
                    .withColorTargetState(new ColorTargetState(
                            BlendFunction.TRANSLUCENT))
                    .withCull(false);
            // The pipeline is registered before the render type that uses it is created.
            RenderPipeline pipeline = SupernovaPipelineInvoker.registerCosmos(builder.build());
            return SupernovaRenderTypeInvoker.createCosmos("syrevel_hisou_scarlet_trail",
                    RenderSetup.builder(pipeline).createRenderSetup());
        }
    }

    /**
     * Per-frame snapshot of the wave, filled by extractRenderState and read only by submit.
     */
    public static final class State extends EntityRenderState {
        List<Vec3> directions = List.of();
        double age;
        int row;
        int caster;
    }

    public HisouScarletWaveRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    protected AABB getBoundingBoxForCulling(HisouScarletWaveEntity entity) {
        Vec3 origin = entity.position();
        // Uses the age at the end of the current tick, so the box already reaches as far as the
        // row will be by then.
        double distance = HisouScarletRules.distance(entity.age(1.0F));
        Vec3 top = origin.add(entity.directions().getFirst().scale(distance));
        // Only the first direction sets the box, which needs at least one direction because
        // getFirst throws on an empty list; the other pellets must fit in the margin, which for
        // distance 20 grows to 7.4 + 5.2 = 12.6.
        return new AABB(origin, top).inflate(7.4 + distance * 0.26);
    }

    @Override
    public void extractRenderState(HisouScarletWaveEntity entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.directions = entity.directions();
        state.age = entity.age(partialTicks);
        state.row = entity.row();
        state.caster = entity.casterId();
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // Nothing is drawn into shadow maps or after the wave's lifetime has run out.
        if (GoheiShaderCompat.isShadowPass() || HisouScarletRules.expired(state.age)) {
            return;
        }

        Vec3 anchor = new Vec3(state.x, state.y, state.z);
        // The camera position relative to the entity, the same frame the pellet centres use, so
        // distances can be taken without converting back to world space.
        Vec3 completeCameraOffset = camera.pos.subtract(anchor);
        Vec3 emitter = HisouScarletMuzzle.offset(state.caster, anchor);
        // Pellets are rebuilt each frame from the state; nothing is cached between frames.
        List<HisouScarletPellets.Pellet> pellets = HisouScarletPellets.row(state.directions,
                state.age, state.row, emitter);
        SoftGlow.Billboard billboard = SoftGlow.billboard(camera.orientation);
        Vec3 center = pellets.getFirst().center();
        // Squared distance to the first pellet serves as one level-of-detail measure for the whole
        // row's trails and glow.
        double distance = completeCameraOffset.distanceToSqr(center);
        boolean shaderPassCompatible = GoheiShaderCompat.isShaderPackActive();

        // Trails start only once the first pellet has travelled at least 0.08, and while a shader
        // pack is active a textured layer replaces the custom pipeline.
        if (pellets.getFirst().distance() >= 0.08) {
            collector.submitCustomGeometry(
                    poseStack,
                    shaderPassCompatible
                            ? EffectRenderLayers.textured("hisou_scarlet_trail")
                            : Material.TRAIL,
                    (pose, consumer) -> {
                        for (HisouScarletPellets.Pellet pellet : pellets) {
                            // Trails get the detailed form only within 34 blocks of the first
                            // pellet.
                            HisouScarletPellets.trail(pose, consumer, pellet, completeCameraOffset,
                                    billboard.right(), distance < 34.0 * 34.0,
                                    shaderPassCompatible);
                        }
                    });
        }

        collector.order(1).submitCustomGeometry(
                poseStack,
                EffectRenderLayers.translucent(CelestialSigil.WHITE),
                (pose, consumer) -> {
                    for (HisouScarletPellets.Pellet pellet : pellets) {
                        double pelletDistance = completeCameraOffset.distanceToSqr(pellet.center());
                        // Each head is culled on its own distance: none beyond 96 blocks and the
                        // detailed form only inside 32.
                        if (pelletDistance < 96.0 * 96.0) {
                            HisouScarletPellets.head(pose, consumer, pellet, billboard,
                                    pelletDistance < 32.0 * 32.0);
                        }
                    }
                });

        // Halos are considered only when the first pellet is within 38 blocks and soft glow is
        // enabled.
        if (distance < 38.0 * 38.0 && SoftGlow.enabled()) {
            collector.order(2).submitCustomGeometry(
                    poseStack,
                    SoftGlow.layer(),
                    (pose, consumer) -> {
                        for (HisouScarletPellets.Pellet pellet : pellets) {
                            double pelletDistance = completeCameraOffset.distanceToSqr(pellet.center());
                            // Pellets 32 or more blocks away get no halo even when the row passed
                            // the check above.
                            if (pelletDistance >= 32.0 * 32.0) {
                                continue;
                            }
                            double radius = pellet.headRadius() * 1.65;
                            // The argument falls from 1 at travel distance 17 to 0 at 20 and below
                            // 0 past it, so the smoothed value fades the halo as a pellet nears
                            // that range.
                            double entry = HisouScarletRules.smooth(
                                    (20.0 - pellet.distance()) / 3.0);
                            // Halo alpha peaks at 72, scaled by the pellet's opacity and the
                            // fade-out term.
                            int alpha = (int) (72.0 * pellet.opacity() * entry);
                            billboard.halo(pose, consumer, pellet.center(), radius, radius * 1.0, 0xFF684D, alpha);
                        }
                    });
        }
    }
}
