// Stand-in for Minecraft's RecipeManager: not the game, only what syrevel-relics calls.
// The loaded recipes by id; load reads every data/<namespace>/recipe/**.json on the classpath.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.fabricmc.loader.impl.ClasspathFolder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private Collection<RecipeHolder<?>> recipes = List.of();

    /** Replaces every recipe; getRecipes() then returns a new collection. */
    public void replaceRecipes(Collection<RecipeHolder<?>> holders) {
        Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> map = new LinkedHashMap<>();
        for (RecipeHolder<?> holder : holders) {
            // Throws on a repeated id, where the game's reload lets a later data pack replace the
            // earlier recipe.
            if (map.put(holder.id(), holder) != null) throw new IllegalStateException("Duplicate recipe " + holder.id());
        }
        recipes = Collections.unmodifiableCollection(new ArrayList<>(map.values()));
    }

    public Collection<RecipeHolder<?>> getRecipes() { return recipes; }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        // Calls matches even on an empty input; the game's lookup returns nothing for an empty
        // input.
        for (RecipeHolder<?> holder : recipes) {
            if (holder.value().getType() == type && ((Recipe<I>) holder.value()).matches(input, level)) {
                return Optional.of((RecipeHolder<T>) holder);
            }
        }
        return Optional.empty();
    }

    /** Reads the recipe files of every namespace on the classpath (a bad file throws, naming it). */
    public void load(ClassLoader loader) {
        List<RecipeHolder<?>> loaded = new ArrayList<>();
        try {
            // Reads data folders straight off the classpath; the game reads recipes from data
            // packs through its resource reload.
            Enumeration<URL> roots = loader.getResources("data");
            while (roots.hasMoreElements()) {
                Path root = ClasspathFolder.of(roots.nextElement().toURI());
                if (!Files.isDirectory(root)) continue;
                try (Stream<Path> namespaces = Files.list(root)) {
                    for (Path namespace : namespaces.toList()) {
                        Path dir = namespace.resolve("recipe");
                        if (!Files.isDirectory(dir)) continue;
                        try (Stream<Path> files = Files.walk(dir)) {
                            for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                                String path = dir.relativize(file).toString().replace('\\', '/');
                                Identifier id = Identifier.fromNamespaceAndPath(namespace.getFileName().toString().replace("/", ""),
                                        path.substring(0, path.length() - ".json".length()));
                                Recipe<?> recipe = Recipe.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(Files.readString(file)))
                                        .getOrThrow(message -> new IllegalStateException("Bad recipe " + id + ": " + message));
                                loaded.add(new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, id), recipe));
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        replaceRecipes(loaded);
    }
}
