// Stand-in for Minecraft's RenderTypes: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.rendertype;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/** Render types made on demand and kept per texture, as the game memoizes them. */
public final class RenderTypes {
    private static final Identifier ITEM_GLINT = Identifier.withDefaultNamespace("textures/misc/enchanted_glint_item.png");
    private static final Identifier ENTITY_GLINT = Identifier.withDefaultNamespace("textures/misc/enchanted_glint_armor.png");
    private static final Map<String, RenderType> CACHE = new HashMap<>();

    private RenderTypes() {
    }

    private static RenderType cached(String key, Function<String, RenderType> factory) {
        return CACHE.computeIfAbsent(key, factory);
    }

    public static RenderType entitySolid(Identifier texture) {
        return cached("entity_solid " + texture, name -> RenderType.create("entity_solid",
                RenderSetup.builder(RenderPipelines.ENTITY_SOLID).withTexture("Sampler0", texture)
                        .useLightmap().useOverlay().createRenderSetup()));
    }

    public static RenderType entityCutout(Identifier texture) {
        return entityCutout(texture, true);
    }

    /** affectsOutline: whether the type is drawn into the glowing-outline pass too. */
    public static RenderType entityCutout(Identifier texture, boolean affectsOutline) {
        // affectsOutline only splits the cache key in this stub, and both values build the same
        // setup; in the game, types made with false are left out of the outline pass.
        return cached("entity_cutout " + texture + " " + affectsOutline, name -> RenderType.create("entity_cutout",
                RenderSetup.builder(RenderPipelines.ENTITY_CUTOUT).withTexture("Sampler0", texture)
                        .useLightmap().useOverlay().createRenderSetup()));
    }

    public static RenderType entityCutoutDissolve(Identifier texture, Identifier dissolveMask) {
        return cached("entity_cutout_dissolve " + texture + " " + dissolveMask, name -> RenderType.create("entity_cutout_dissolve",
                RenderSetup.builder(RenderPipelines.ENTITY_CUTOUT_DISSOLVE).withTexture("Sampler0", texture)
                        .withTexture("DissolveMaskSampler", dissolveMask).useLightmap().useOverlay().createRenderSetup()));
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return cached("entity_translucent " + texture, name -> RenderType.create("entity_translucent",
                RenderSetup.builder(RenderPipelines.ENTITY_TRANSLUCENT).withTexture("Sampler0", texture)
                        .useLightmap().useOverlay().sortOnUpload().createRenderSetup()));
    }

    public static RenderType entityTranslucentCullItemTarget(Identifier texture) {
        return cached("entity_translucent_cull_item_target " + texture, name -> RenderType.create("entity_translucent_cull_item_target",
                RenderSetup.builder(RenderPipelines.ENTITY_TRANSLUCENT).withTexture("Sampler0", texture)
                        .useLightmap().useOverlay().sortOnUpload().createRenderSetup()));
    }

    public static RenderType entityTranslucentEmissive(Identifier texture) {
        return cached("entity_translucent_emissive " + texture, name -> RenderType.create("entity_translucent_emissive",
                RenderSetup.builder(RenderPipelines.ENTITY_TRANSLUCENT_EMISSIVE).withTexture("Sampler0", texture)
                        .useOverlay().sortOnUpload().createRenderSetup()));
    }

    public static RenderType eyes(Identifier texture) {
        return cached("eyes " + texture, name -> RenderType.create("eyes",
                RenderSetup.builder(RenderPipelines.EYES).withTexture("Sampler0", texture)
                        .sortOnUpload().createRenderSetup()));
    }

    public static RenderType breezeWind(Identifier texture, float u, float v) {
        // u and v are ignored in this stub, so the wind texture is never offset as it is in the
        // game; each call also builds a new type.
        return RenderType.create("breeze_wind", RenderSetup.builder(RenderPipelines.BREEZE_WIND)
                .withTexture("Sampler0", texture).useLightmap().sortOnUpload().createRenderSetup());
    }

    public static RenderType dragonRays() {
        return cached("dragon_rays", name -> RenderType.create(name,
                RenderSetup.builder(RenderPipelines.DRAGON_RAYS).createRenderSetup()));
    }

    public static RenderType dragonRaysDepth() {
        return cached("dragon_rays_depth", name -> RenderType.create(name,
                RenderSetup.builder(RenderPipelines.DRAGON_RAYS_DEPTH).createRenderSetup()));
    }

    public static RenderType glint() {
        return cached("glint", name -> RenderType.create(name,
                RenderSetup.builder(RenderPipelines.GLINT).withTexture("Sampler0", ITEM_GLINT).createRenderSetup()));
    }

    public static RenderType entityGlint() {
        return cached("entity_glint", name -> RenderType.create(name,
                RenderSetup.builder(RenderPipelines.GLINT).withTexture("Sampler0", ENTITY_GLINT).createRenderSetup()));
    }
}
