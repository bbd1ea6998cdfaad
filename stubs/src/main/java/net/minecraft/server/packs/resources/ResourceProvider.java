// Stand-in for Minecraft's ResourceProvider: not the game, only what syrevel-relics calls.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.util.Optional;
import net.minecraft.resources.Identifier;

@FunctionalInterface
public interface ResourceProvider {
    Optional<Resource> getResource(Identifier location);

    default Resource getResourceOrThrow(Identifier location) throws FileNotFoundException {
        return getResource(location).orElseThrow(() -> new FileNotFoundException(location.toString()));
    }
}
