// Stand-in for Minecraft's ServerAdvancementManager: not the game, only what syrevel-relics calls.
// The server's advancements by id (the stand-in loads no advancement files).
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

public class ServerAdvancementManager {
    private final Map<Identifier, AdvancementHolder> advancements = new LinkedHashMap<>();

    public AdvancementHolder get(Identifier id) { return advancements.get(id); }

    public Collection<AdvancementHolder> getAllAdvancements() { return advancements.values(); }
}
