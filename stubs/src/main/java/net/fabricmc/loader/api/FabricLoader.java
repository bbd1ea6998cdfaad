// Stand-in for Fabric Loader's FabricLoader: answers from the fabric.mod.json files on the classpath.
// Besides each jar's own fabric.mod.json, it reads META-INF/standin-mods/<id>/fabric.mod.json: one
// jar holds one file of that name, so the stand-in's jar carries the mods it plays (Jade, JEI,
// LambDynLights, Do a Barrel Roll) there, as the game's loader would find their own jars.
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.fabricmc.loader.impl.ClasspathFolder;

public final class FabricLoader {
    private static final String NESTED_MODS = "META-INF/standin-mods";
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final List<JsonObject> mods = new ArrayList<>();

    private FabricLoader() {
        try {
            ClassLoader loader = FabricLoader.class.getClassLoader();
            var resources = loader.getResources("fabric.mod.json");
            while (resources.hasMoreElements()) {
                try (var in = resources.nextElement().openStream()) {
                    read(in);
                }
            }
            var nested = loader.getResources(NESTED_MODS);
            while (nested.hasMoreElements()) {
                try (var ids = Files.list(ClasspathFolder.of(nested.nextElement().toURI()))) {
                    for (Path mod : ids.sorted().toList()) {
                        try (var in = Files.newInputStream(mod.resolve("fabric.mod.json"))) {
                            read(in);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private void read(InputStream in) throws IOException {
        try (var reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            mods.add(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    public static FabricLoader getInstance() { return INSTANCE; }

    /** The parsed fabric.mod.json of every mod on the classpath. */
    public List<JsonObject> getModMetadata() { return Collections.unmodifiableList(mods); }

    public boolean isModLoaded(String id) {
        return mods.stream().anyMatch(mod -> id.equals(mod.get("id").getAsString()));
    }
}
