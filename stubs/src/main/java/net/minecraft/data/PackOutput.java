// Stand-in for Minecraft's PackOutput: not the game, only what syrevel-relics calls.
package net.minecraft.data;

import java.nio.file.Path;
import net.minecraft.resources.Identifier;

public class PackOutput {
    private final Path outputFolder;

    public PackOutput(Path outputFolder) {
        this.outputFolder = outputFolder;
    }

    public PathProvider createPathProvider(Target target, String kind) {
        return new PathProvider(outputFolder.resolve(target.directory), kind);
    }

    /**
     * The game's Target also has a reports folder, which is left out here.
     */
    public enum Target {
        DATA_PACK("data"),
        RESOURCE_PACK("assets");

        final String directory;

        Target(String directory) {
            this.directory = directory;
        }
    }

    public record PathProvider(Path root, String kind) {
        public Path json(Identifier id) {
            return root.resolve(id.getNamespace()).resolve(kind).resolve(id.getPath() + ".json");
        }
    }
}
