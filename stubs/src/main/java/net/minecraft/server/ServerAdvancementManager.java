// Stand-in for Minecraft's ServerAdvancementManager: not the game, only what syrevel-relics calls.
// The server's advancements by id, each read from data/<namespace>/advancement/<path>.json the
// first time it is asked for (no file, no advancement).
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

/**
 * Unlike the game, which loads every advancement at reload, this stub reads one file per id on
 * first get and keeps only its parent and criterion names.
 */
public class ServerAdvancementManager {
    private final Map<Identifier, Optional<AdvancementHolder>> advancements = new HashMap<>();

    public synchronized AdvancementHolder get(Identifier id) {
        return advancements.computeIfAbsent(id, ServerAdvancementManager::read).orElse(null);
    }

    private static Optional<AdvancementHolder> read(Identifier id) {
        String path = "data/" + id.getNamespace() + "/advancement/" + id.getPath() + ".json";
        try (var in = ServerAdvancementManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            Optional<Identifier> parent = json.has("parent") ? Optional.of(Identifier.parse(json.get("parent").getAsString())) : Optional.empty();
            return Optional.of(new AdvancementHolder(id, new Advancement(parent, Set.copyOf(json.getAsJsonObject("criteria").keySet()))));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
