// Stand-in for Fabric API's ModelLayerRegistry: not the game, only what syrevel-relics calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/** Mod model layers, added to the game's layer definitions when the model set is built. */
public final class ModelLayerRegistry {
    private static final Map<ModelLayerLocation, TexturedLayerDefinitionProvider> PROVIDERS = new LinkedHashMap<>();

    private ModelLayerRegistry() {
    }

    public static void registerModelLayer(ModelLayerLocation location, TexturedLayerDefinitionProvider provider) {
        if (PROVIDERS.putIfAbsent(location, provider) != null) {
            throw new IllegalArgumentException("Model layer " + location + " is already registered");
        }
    }

    /** Each registered layer, in registration order (read by LayerDefinitions). */
    public static void forEach(BiConsumer<ModelLayerLocation, TexturedLayerDefinitionProvider> action) {
        PROVIDERS.forEach(action);
    }

    @FunctionalInterface
    public interface TexturedLayerDefinitionProvider {
        LayerDefinition createModelData();
    }
}
