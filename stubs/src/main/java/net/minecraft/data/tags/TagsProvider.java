// Stand-in for Minecraft's TagsProvider: not the game, only what syrevel-relics calls.
// Collects the builders addTags fills and writes each as data/<ns>/tags/<registry>/<path>.json.
package net.minecraft.data.tags;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagBuilder;
import net.minecraft.tags.TagEntry;
import net.minecraft.tags.TagKey;

public abstract class TagsProvider<T> implements DataProvider {
    protected final PackOutput.PathProvider pathProvider;
    protected final ResourceKey<? extends Registry<T>> registryKey;
    protected final Map<Identifier, TagBuilder> builders = new LinkedHashMap<>();
    private final CompletableFuture<HolderLookup.Provider> lookupProvider;

    protected TagsProvider(PackOutput output, ResourceKey<? extends Registry<T>> registryKey, CompletableFuture<HolderLookup.Provider> lookupProvider) {
        this.pathProvider = output.createPathProvider(PackOutput.Target.DATA_PACK, Registries.tagsDirPath(registryKey));
        this.registryKey = registryKey;
        this.lookupProvider = lookupProvider;
    }

    protected abstract void addTags(HolderLookup.Provider registries);

    protected TagBuilder getOrCreateRawBuilder(TagKey<T> tag) {
        return builders.computeIfAbsent(tag.location(), id -> TagBuilder.create());
    }

    @Override public CompletableFuture<?> run(CachedOutput output) {
        return lookupProvider.thenCompose(registries -> {
            builders.clear();
            addTags(registries);
            // No entry is checked against the registry or other tags here, unlike the game, which
            // fails the run when a required entry names an element or tag that does not exist.
            return CompletableFuture.allOf(builders.entrySet().stream().map(entry -> {
                JsonObject json = new JsonObject();
                JsonArray values = new JsonArray();
                for (TagEntry e : entry.getValue().build()) {
                    String id = (e.tag() ? "#" : "") + e.id();
                    if (e.required()) {
                        values.add(id);
                    } else {
                        JsonObject optional = new JsonObject();
                        optional.addProperty("id", id);
                        optional.addProperty("required", false);
                        values.add(optional);
                    }
                }
                json.add("values", values);
                return DataProvider.saveStable(output, json, pathProvider.json(entry.getKey()));
            }).toArray(CompletableFuture[]::new));
        });
    }

    @Override public String getName() { return "Tags for " + registryKey.identifier(); }
}
