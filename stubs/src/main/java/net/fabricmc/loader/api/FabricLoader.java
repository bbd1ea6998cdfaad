// Stand-in for Fabric Loader's FabricLoader: answers from the fabric.mod.json files on the classpath.
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final List<JsonObject> mods = new ArrayList<>();

    private FabricLoader() {
        try {
            var resources = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (resources.hasMoreElements()) {
                URL url = resources.nextElement();
                try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static FabricLoader getInstance() { return INSTANCE; }

    /** The parsed fabric.mod.json of every mod on the classpath. */
    public List<JsonObject> getModMetadata() { return Collections.unmodifiableList(mods); }

    public boolean isModLoaded(String id) {
        return mods.stream().anyMatch(mod -> id.equals(mod.get("id").getAsString()));
    }
}
