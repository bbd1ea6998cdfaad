// Stand-in for Fabric API's LivingEntityRenderLayerRegistrationCallback: not the game, only what syrevel-relics calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/** Fired for each living entity renderer as it is built, so mods can add layers to it. */
@FunctionalInterface
public interface LivingEntityRenderLayerRegistrationCallback {
    Event<LivingEntityRenderLayerRegistrationCallback> EVENT = EventFactory.createArrayBacked(
            LivingEntityRenderLayerRegistrationCallback.class,
            listeners -> (type, renderer, helper, context) -> {
                for (LivingEntityRenderLayerRegistrationCallback listener : listeners) {
                    listener.registerRenderLayers(type, renderer, helper, context);
                }
            });

    void registerRenderLayers(EntityType<? extends LivingEntity> entityType, LivingEntityRenderer<?, ?, ?> entityRenderer,
            RegistrationHelper registrationHelper, EntityRendererProvider.Context context);

    interface RegistrationHelper {
        <S extends EntityRenderState, M extends EntityModel<S>> void register(RenderLayer<S, M> layer);
    }
}
