// Stand-in for Minecraft's EntityRenderers: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.entity;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerModelType;

/** Renderer providers by entity type; the dispatcher builds one renderer per type from them. */
public class EntityRenderers {
    /**
     * Starts empty in this stub and holds only what register is given. The game's own class fills
     * it in a static block with a provider for each of its entity types.
     */
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    /** The renderer for one entity type from its registered provider, or null if none is registered. */
    public static EntityRenderer<?, ?> createEntityRenderer(EntityType<?> type, EntityRendererProvider.Context context) {
        EntityRendererProvider<?> provider = PROVIDERS.get(type);
        if (provider == null) return null;
        EntityRenderer<?, ?> renderer = provider.create(context);
        registerLayers(type, renderer, context);
        return renderer;
    }

    public static Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> createAvatarRenderers(EntityRendererProvider.Context context) {
        Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> renderers = new EnumMap<>(PlayerModelType.class);
        for (PlayerModelType type : PlayerModelType.values()) {
            AvatarRenderer<AbstractClientPlayer> renderer = new AvatarRenderer<>(context, type == PlayerModelType.SLIM);
            registerLayers(EntityType.PLAYER, renderer, context);
            renderers.put(type, renderer);
        }
        return renderers;
    }

    /** Lets Fabric's layer callback add layers to each living renderer as it is built. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void registerLayers(EntityType<?> type, EntityRenderer<?, ?> renderer, EntityRendererProvider.Context context) {
        if (!(renderer instanceof LivingEntityRenderer<?, ?, ?> living)) return;
        LivingEntityRenderLayerRegistrationCallback.EVENT.invoker().registerRenderLayers(
                (EntityType<? extends LivingEntity>) type, living,
                new LivingEntityRenderLayerRegistrationCallback.RegistrationHelper() {
                    @Override
                    public <S extends net.minecraft.client.renderer.entity.state.EntityRenderState, M extends net.minecraft.client.model.EntityModel<S>> void register(RenderLayer<S, M> layer) {
                        ((LivingEntityRenderer) living).addLayer(layer);
                    }
                }, context);
    }
}
