// Stand-in for Minecraft's ResourceManager: not the game, only what syrevel-relics calls.
// The client's resources are the assets/<namespace>/<path> files on the classpath.
package net.minecraft.server.packs.resources;

import java.util.Optional;
import net.minecraft.resources.Identifier;

public interface ResourceManager extends ResourceProvider {
    ResourceManager CLASSPATH = location -> {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        ClassLoader loader = ResourceManager.class.getClassLoader();
        if (loader.getResource(path) == null) return Optional.empty();
        return Optional.of(new Resource(() -> {
            var stream = loader.getResourceAsStream(path);
            if (stream == null) throw new java.io.FileNotFoundException(path);
            return stream;
        }));
    };
}
