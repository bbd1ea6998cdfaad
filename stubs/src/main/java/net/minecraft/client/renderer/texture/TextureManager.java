// Stand-in for Minecraft's TextureManager: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

/** Textures by id; registering over an id closes the one it replaces. */
public class TextureManager implements AutoCloseable {
    private final Map<Identifier, AbstractTexture> byPath = new HashMap<>();

    public void register(Identifier location, AbstractTexture texture) {
        AbstractTexture previous = byPath.put(location, texture);
        if (previous != null && previous != texture) previous.close();
    }

    public AbstractTexture getTexture(Identifier location) {
        return byPath.get(location);
    }

    @Override
    public void close() {
        byPath.values().forEach(AbstractTexture::close);
        byPath.clear();
    }
}
