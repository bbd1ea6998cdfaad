// Stand-in for Minecraft's TagLoader: not the game, only what syrevel-relics calls.
// A tag's members come from every data/<ns>/tags/<registry>/<path>.json on the classpath
// ("#ns:tag" includes another tag; {"id": ..., "required": false} entries count too), and for
// the few vanilla tags the stand-in's worlds need, the members the game's own data would give.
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biomes;

public final class TagLoader {
    /**
     * The game ships its own tags as data files; the stand-in has none, so a minecraft: tag starts
     * from the members given here (the files on the classpath add to them). Only those its worlds
     * need: the overworld biomes are the stand-in overworld's one biome; the fall and fire damage types.
     */
    private static final Map<String, List<Identifier>> VANILLA = Map.of(
            "tags/worldgen/biome/is_overworld", List.of(Biomes.PLAINS.identifier()),
            "tags/damage_type/is_fall", List.of(Identifier.withDefaultNamespace("fall")),
            "tags/damage_type/is_fire", java.util.stream.Stream.of("in_fire", "campfire", "on_fire", "lava", "hot_floor",
                    "unattributed_fireball", "fireball").map(Identifier::withDefaultNamespace).toList());

    private TagLoader() {}

    /** The ids in the tag, or null when no file (nor the vanilla members above) declares it. */
    public static Set<Identifier> load(ResourceKey<? extends Registry<?>> registry, Identifier tag) {
        return load(Registries.tagsDirPath(registry), tag, new HashSet<>());
    }

    private static Set<Identifier> load(String directory, Identifier tag, Set<Identifier> visiting) {
        if (!visiting.add(tag)) throw new IllegalStateException("Tag cycle through " + tag);
        String path = "data/" + tag.getNamespace() + "/" + directory + "/" + tag.getPath() + ".json";
        Set<Identifier> members = null;
        List<Identifier> vanilla = tag.getNamespace().equals(Identifier.DEFAULT_NAMESPACE) ? VANILLA.get(directory + "/" + tag.getPath()) : null;
        if (vanilla != null) members = new LinkedHashSet<>(vanilla);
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
