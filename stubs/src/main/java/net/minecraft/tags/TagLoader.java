// Stand-in for Minecraft's TagLoader: not the game, only what syrevel-relics calls.
// A tag's members come from every data/<ns>/tags/<registry>/<path>.json on the classpath
// ("#ns:tag" includes another tag; {"id": ..., "required": false} entries count too). The game's own
// tags come the same way, from the stand-in jar's data/minecraft/tags files (only the entries the
// stand-in has).
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class TagLoader {
    private TagLoader() {}

    /** The ids in the tag, or null when no file declares it. */
    public static Set<Identifier> load(ResourceKey<? extends Registry<?>> registry, Identifier tag) {
        return load(Registries.tagsDirPath(registry), tag, new HashSet<>());
    }

    private static Set<Identifier> load(String directory, Identifier tag, Set<Identifier> visiting) {
        if (!visiting.add(tag)) throw new IllegalStateException("Tag cycle through " + tag);
        String path = "data/" + tag.getNamespace() + "/" + directory + "/" + tag.getPath() + ".json";
        Set<Identifier> members = null;
        try {
            var urls = Collections.list(TagLoader.class.getClassLoader().getResources(path));
            for (URL url : urls) {
                if (members == null) members = new LinkedHashSet<>();
                JsonObject json;
                try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    json = JsonParser.parseReader(reader).getAsJsonObject();
                }
                if (json.has("replace") && json.get("replace").getAsBoolean()) members.clear();
                for (JsonElement entry : json.getAsJsonArray("values")) {
                    String id = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
                    if (id.startsWith("#")) {
                        Set<Identifier> nested = load(directory, Identifier.parse(id.substring(1)), visiting);
                        if (nested != null) members.addAll(nested);
                    } else {
                        members.add(Identifier.parse(id));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        visiting.remove(tag);
        return members == null ? null : Collections.unmodifiableSet(members);
    }
}
