// Stand-in for Minecraft's LootTable: not the game, only what syrevel-relics calls.
// Read from data/<ns>/loot_table/<path>.json: pools with their rolls (a number or a uniform range)
// and entries of type minecraft:item (chosen by weight), the set_count and
// enchanted_count_increase (looting) functions. Any other type, and any condition, is refused when
// the table is read.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    private final List<Pool> pools;

    private LootTable(List<Pool> pools) {
        this.pools = pools;
    }

    public static LootTable fromJson(JsonObject json) {
        List<Pool> pools = new ArrayList<>();
        for (JsonElement pool : array(json, "pools")) {
            JsonObject object = pool.getAsJsonObject();
            List<Entry> entries = new ArrayList<>();
            for (JsonElement entry : array(object, "entries")) entries.add(entry(entry.getAsJsonObject()));
            noConditions(object);
            // Unlike the game, a pool's bonus_rolls and pool-level functions are never read, nor
            // are table-level functions, so they are silently dropped rather than refused.
            pools.add(new Pool(number(object.get("rolls")), entries));
        }
        return new LootTable(pools);
    }

    /** Rolls each pool; every stack made goes to the output, split to its stack size. */
    public void getRandomItems(LootParams params, Consumer<ItemStack> output) {
        RandomSource random = params.level().getRandom();
        for (Pool pool : pools) {
            for (int roll = pool.rolls.getInt(random); roll > 0; roll--) {
                int total = pool.entries.stream().mapToInt(Entry::weight).sum();
                if (total <= 0) continue;
                int pick = random.nextInt(total);
                for (Entry entry : pool.entries) {
                    pick -= entry.weight;
                    if (pick >= 0) continue;
                    ItemStack stack = new ItemStack(entry.item);
                    for (var function : entry.functions) stack = function.apply(stack, params);
                    while (!stack.isEmpty()) output.accept(stack.split(stack.getMaxStackSize()));
                    break;
                }
            }
        }
    }

    private static Entry entry(JsonObject json) {
        String type = json.get("type").getAsString();
        if (!type.equals("minecraft:item")) throw new IllegalStateException("Unknown loot entry type " + type);
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(json.get("name").getAsString()));
        if (item == null) throw new IllegalStateException("Unknown item " + json.get("name"));
        List<BiFunction<ItemStack, LootParams, ItemStack>> functions = new ArrayList<>();
        for (JsonElement function : array(json, "functions")) functions.add(function(function.getAsJsonObject()));
        noConditions(json);
        // The game also reads an entry's quality, which with the roll's luck adjusts the weight;
        // this stub ignores quality and uses the weight as written.
        return new Entry(item, json.has("weight") ? json.get("weight").getAsInt() : 1, functions);
    }

    private static BiFunction<ItemStack, LootParams, ItemStack> function(JsonObject json) {
        String type = json.get("function").getAsString();
        NumberProvider count = number(json.get("count"));
        return switch (type) {
            // The game's set_count also reads an add flag that adds to the current count; this
            // stub ignores it and always replaces the count.
            case "minecraft:set_count" -> (stack, params) -> stack.copyWithCount(Math.max(0, count.getInt(params.level().getRandom())));
            // Looting: the attacker's level of the enchantment times the count, added to the stack.
            case "minecraft:enchanted_count_increase" -> {
                var key = ResourceKey.create(Registries.ENCHANTMENT, Identifier.parse(json.get("enchantment").getAsString()));
                yield (stack, params) -> {
                    if (!(params.attackingEntity() instanceof LivingEntity attacker)) return stack;
                    var enchantment = params.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key);
                    int level = EnchantmentHelper.getEnchantmentLevel(enchantment, attacker);
                    if (level <= 0) return stack;
                    // The game also caps the stack at the function's optional limit; this stub
                    // never reads a limit.
                    stack.grow(Math.round(level * count.getFloat(params.level().getRandom())));
                    return stack;
                };
            }
            default -> throw new IllegalStateException("Unknown loot function " + type);
        };
    }

    private static void noConditions(JsonObject json) {
        if (json.has("conditions")) throw new IllegalStateException("Unknown loot condition in " + json.get("conditions"));
    }

    private static JsonArray array(JsonObject json, String name) {
        return json.has(name) ? json.getAsJsonArray(name) : new JsonArray();
    }

    /** A number, or {"type": "minecraft:uniform", "min", "max"}: a float between, or a whole number between inclusive. */
    private static NumberProvider number(JsonElement json) {
        if (json == null) return new NumberProvider(1.0F, 1.0F);
        if (json.isJsonPrimitive()) return new NumberProvider(json.getAsFloat(), json.getAsFloat());
        JsonObject object = json.getAsJsonObject();
        String type = object.has("type") ? object.get("type").getAsString() : "minecraft:uniform";
        if (!type.equals("minecraft:uniform")) throw new IllegalStateException("Unknown number provider " + type);
        return new NumberProvider(object.get("min").getAsFloat(), object.get("max").getAsFloat());
    }

    private record NumberProvider(float min, float max) {
        float getFloat(RandomSource random) {
            return min >= max ? min : min + random.nextFloat() * (max - min);
        }

        int getInt(RandomSource random) {
            int low = Math.round(min), high = Math.round(max);
            return low >= high ? low : low + random.nextInt(high - low + 1);
        }
    }

    private record Pool(NumberProvider rolls, List<Entry> entries) {}

    private record Entry(Item item, int weight, List<BiFunction<ItemStack, LootParams, ItemStack>> functions) {}
}
