// Stand-in for Minecraft's Language: not the game, only what syrevel-relics calls.
// English only: every assets/<namespace>/lang/en_us.json on the classpath, read once.
package net.minecraft.locale;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.loader.impl.ClasspathFolder;

public final class Language {
    private static Language instance;
    private final Map<String, String> entries;

    private Language(Map<String, String> entries) { this.entries = entries; }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language(load());
        return instance;
    }

    public String getOrDefault(String key, String fallback) { return entries.getOrDefault(key, fallback); }

    private static Map<String, String> load() {
        Map<String, String> entries = new HashMap<>();
        try {
            var roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                Path root = ClasspathFolder.of(roots.nextElement().toURI());
                if (!Files.isDirectory(root)) continue;
                try (var namespaces = Files.list(root)) {
                    for (Path namespace : namespaces.toList()) {
                        Path file = namespace.resolve("lang/en_us.json");
                        if (!Files.isRegularFile(file)) continue;
                        // Values are stored as written, while the game rewrites %d and %f style
                        // placeholders into %s when it loads a language file.
                        JsonParser.parseString(Files.readString(file)).getAsJsonObject().entrySet()
                                .forEach(e -> entries.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return entries;
    }
}
