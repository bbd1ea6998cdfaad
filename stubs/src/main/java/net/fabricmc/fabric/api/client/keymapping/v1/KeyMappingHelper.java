// Stand-in for Fabric API's KeyMappingHelper: not Fabric, only what syrevel-relics calls.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> MODDED = new ArrayList<>();

    private KeyMappingHelper() {}

    /** Adds the mapping to the client's list; the same mapping cannot be registered twice. */
    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        if (MODDED.contains(mapping)) throw new IllegalArgumentException("Attempted to register a key mapping twice: " + mapping.getName());
        MODDED.add(mapping);
        KeyMapping.register(mapping);
        return mapping;
    }
}
