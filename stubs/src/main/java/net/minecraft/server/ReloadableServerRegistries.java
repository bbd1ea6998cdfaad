// Stand-in for Minecraft's ReloadableServerRegistries: not the game, only what syrevel-relics calls.
// The loot tables, each read from data/<ns>/loot_table/<path>.json the first time it is asked
// for; a key with no file is the empty table.
package net.minecraft.server;

import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {}

    public static final class Holder {
        private final Function<Identifier, JsonObject> files;
        private final Map<ResourceKey<LootTable>, LootTable> lootTables = new HashMap<>();

        Holder(Function<Identifier, JsonObject> files) {
            this.files = files;
        }

        public synchronized LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.computeIfAbsent(key, k -> {
                JsonObject json = files.apply(k.identifier());
                return json == null ? LootTable.EMPTY : LootTable.fromJson(json);
            });
        }
    }
}
