// Stand-in for Minecraft's ClientAsset: not the game, only what syrevel-relics calls.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface ClientAsset {
    Identifier id();

    interface Texture extends ClientAsset {
        Identifier texturePath();
    }

    /** A texture under textures/, named by its id. */
    record ResourceTexture(Identifier id, Identifier texturePath) implements Texture {
        public ResourceTexture(Identifier id) {
            this(id, Identifier.fromNamespaceAndPath(id.getNamespace(), "textures/" + id.getPath() + ".png"));
        }
    }
}
