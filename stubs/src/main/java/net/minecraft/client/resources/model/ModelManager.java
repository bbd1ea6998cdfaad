// Stand-in for Minecraft's ModelManager: not the game, only what syrevel-relics calls.
package net.minecraft.client.resources.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.model.TextureSlots;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModels;
import net.minecraft.client.renderer.item.MissingItemModel;
import net.minecraft.client.resources.model.cuboid.ItemTransforms;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import org.joml.Matrix4f;

/**
 * The baked item models by model id. An id's item definition is read from
 * assets/<namespace>/items/<path>.json the first time it is asked for (after the client
 * entrypoints put their codecs in ItemModels.ID_MAPPER): its "model" is decoded by the codec its
 * "type" names, its dependencies are marked, and it is baked. An id without a definition has the
 * missing model. Models (assets/<namespace>/models/<path>.json) give their texture slots and GUI
 * light; they bake no quads, since nothing is drawn.
 */
public class ModelManager {
    private final ItemModel missingItemModel = new MissingItemModel(List.of());
    private final BlockStateModelSet blockStateModelSet = new BlockStateModelSet();
    private final Map<Identifier, ItemModel> itemModels = new HashMap<>();

    public ItemModel getItemModel(Identifier id) {
        ItemModel model = itemModels.get(id);
        if (model == null) {
            model = loadItemModel(id);
            itemModels.put(id, model);
        }
        return model;
    }

    private ItemModel loadItemModel(Identifier id) {
        JsonObject definition = read(Identifier.fromNamespaceAndPath(id.getNamespace(), "items/" + id.getPath() + ".json"));
        if (definition == null) return missingItemModel;
        JsonObject model = definition.getAsJsonObject("model");
        Identifier type = Identifier.parse(model.get("type").getAsString());
        var codec = ItemModels.ID_MAPPER.getValue(type);
        if (codec == null) throw new IllegalStateException("Item model " + id + ": unknown model type " + type);
        ItemModel.Unbaked unbaked = codec.codec().parse(JsonOps.INSTANCE, model)
                .mapError(error -> "Item model " + id + ": " + error).getOrThrow();
        Set<Identifier> dependencies = new HashSet<>();
        unbaked.resolveDependencies(dependencies::add);
        ModelBaker baker = dependency -> dependencies.contains(dependency) ? resolve(dependency) : resolve(null);
        return unbaked.bake(new ItemModel.BakingContext(baker, EntityModelSet.vanilla(), missingItemModel), new Matrix4f());
    }

    /** A model file's texture slots and GUI light; an unmarked or missing model resolves to an empty one. */
    private ResolvedModel resolve(Identifier id) {
        JsonObject file = id == null ? null : read(Identifier.fromNamespaceAndPath(id.getNamespace(), "models/" + id.getPath() + ".json"));
        Map<String, Identifier> textures = new HashMap<>();
        boolean lightLikeBlock = true;
        if (file != null) {
            if (file.has("textures")) {
                for (Map.Entry<String, JsonElement> slot : file.getAsJsonObject("textures").entrySet()) {
                    String value = slot.getValue().getAsString();
                    if (!value.startsWith("#")) textures.put(slot.getKey(), Identifier.parse(value));
                }
            }
            lightLikeBlock = !file.has("gui_light") || !file.get("gui_light").getAsString().equals("front");
        }
        TextureSlots slots = new TextureSlots(Map.copyOf(textures));
        boolean side = lightLikeBlock;
        return new ResolvedModel() {
            @Override public TextureSlots getTopTextureSlots() { return slots; }
            @Override public ItemTransforms getTopTransforms() { return ItemTransforms.NO_TRANSFORMS; }
            @Override public boolean getTopLightLikeBlock() { return side; }
            @Override public QuadCollection bakeTopGeometry(TextureSlots textureSlots, ModelBaker baker, ModelState state) {
                return new QuadCollection(List.of());
            }
        };
    }

    private static JsonObject read(Identifier location) {
        var resource = ResourceManager.CLASSPATH.getResource(location);
        if (resource.isEmpty()) return null;
        try (var reader = resource.get().openAsReader()) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The block models of the current resource load; a new set after each reload. */
    public BlockStateModelSet getBlockStateModelSet() {
        return blockStateModelSet;
    }
}
