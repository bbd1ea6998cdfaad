// Stand-in for Minecraft's EntityRenderDispatcher: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.PlayerModelType;

/**
 * One renderer per entity type (and a wide and a slim one for players), built from the registered
 * providers and model layers. The game builds them all on resource load; the stand-in builds each
 * the first time it is asked for (after the client entrypoints ran), so one renderer that cannot
 * be built does not take the others with it. The game registers a renderer for each of its own
 * entity types; the stand-in has only the players' and the mods' ones, so another type has none
 * (null) and is not drawn. The first-person hands' renderer is kept here too.
 */
public class EntityRenderDispatcher {
    private final ItemModelResolver itemModelResolver;
    private EntityRendererProvider.Context context;
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
    private Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> playerRenderers;
    private final ItemInHandRenderer itemInHandRenderer;

    public EntityRenderDispatcher(ItemModelResolver itemModelResolver) {
        this.itemModelResolver = itemModelResolver;
        this.itemInHandRenderer = new ItemInHandRenderer(itemModelResolver);
    }

    public ItemInHandRenderer getItemInHandRenderer() {
        return itemInHandRenderer;
    }

    /** Drops every renderer and reads the model layers again (a resource reload). */
    public void reload() {
        context = new EntityRendererProvider.Context(this, itemModelResolver, EntityModelSet.vanilla());
        renderers.clear();
        playerRenderers = null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        if (context == null) reload();
        if (entity instanceof AbstractClientPlayer player) {
            if (playerRenderers == null) playerRenderers = EntityRenderers.createAvatarRenderers(context);
            return (EntityRenderer<? super T, ?>) playerRenderers.get(player.getSkin().model());
        }
        EntityRenderer<?, ?> renderer = renderers.get(entity.getType());
        if (renderer == null) {
            renderer = EntityRenderers.createEntityRenderer(entity.getType(), context);
            if (renderer == null) return null;
            renderers.put(entity.getType(), renderer);
        }
        return (EntityRenderer<? super T, ?>) renderer;
    }

    public <E extends Entity> int getPackedLightCoords(E entity, float partialTick) {
        return getRenderer(entity).getPackedLightCoords(entity, partialTick);
    }

    /** Squared distance from the main camera. */
    public double distanceToSqr(Entity entity) {
        return Minecraft.getInstance().gameRenderer.getMainCamera().position().distanceToSqr(entity.position());
    }
}
