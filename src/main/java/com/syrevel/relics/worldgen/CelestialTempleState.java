/*
 * Keeps one temple record per key in the overworld's saved data, so that slot, location, build
 * revision, ritual and battle progress outlast a restart. bind creates or relocates a record and
 * finish marks it built. ring, ritualTick, battle, bossDefeated and reset move it through the
 * ritual lifecycle or clear it. Each Binding is immutable, so every change reads the current
 * record, rebuilds it with new fields and calls setDirty so the storage writes it. battle, reset,
 * finish and ritualTick look the key up directly, so it must already be bound.
 */
package com.syrevel.relics.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Saved server metadata for generated Celestial Temples: per key the slot,
 * location, build revision, ritual progress and battle state.
 */
public final class CelestialTempleState extends SavedData {
    /**
     * Battle payload: player and dead name lists, a failed flag and string-keyed revive counts.
     * Both the three-argument constructor and the codec default revives to an empty map, so saves
     * without that field still load.
     */
    public record Battle(List<String> players, List<String> dead, boolean failed, Map<String, Integer> revives) {
        public Battle(List<String> players, List<String> dead, boolean failed) { this(players, dead, failed, Map.of()); }
        public static final Codec<Battle> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.listOf().fieldOf("players").forGetter(Battle::players),
                Codec.STRING.listOf().fieldOf("dead").forGetter(Battle::dead),
                Codec.BOOL.fieldOf("failed").forGetter(Battle::failed),
                Codec.unboundedMap(Codec.STRING, Codec.INT).optionalFieldOf("revives", Map.of()).forGetter(Battle::revives))
                .apply(i, Battle::new));
    }

    /** Replace the battle payload; empty revives keep the stored ones and a failed battle clears the ritual tick. */
    public void battle(String key, Battle battle) {
        Binding b = bindings.get(key);
        // Because an empty map means "keep", this method can never clear stored revives; only
        // reset does.
        if (battle.revives().isEmpty()) {
            battle = new Battle(battle.players(), battle.dead(), battle.failed(), b.battle().revives());
        }
        // A failed battle sets ritualTicks to -1, the same value that new, reset and
        // decoded-without-field records carry.
        bindings.put(key, new Binding(b.slot(), b.built(), b.revision(), b.bellUsed(), b.defeated(),
                battle.failed() ? -1 : b.ritualTicks(), b.x(), b.z(), battle));
        setDirty();
    }

    /** Clear ritual and battle state and mark the temple as not built. */
    public void reset(String key) {
        Binding b = bindings.get(key);
        // Keeps the slot and explicit x/z, so the temple stays at the same place; ready() stays
        // false until finish sets built again.
        bindings.put(key, new Binding(b.slot(), false, CelestialTempleBuilder.REVISION, false, false, -1, b.x(), b.z(), new Battle(List.of(), List.of(), false)));
        setDirty();
    }

    /**
     * Revision defaults to 1 when absent from the save, so such a record is ready only if
     * CelestialTempleBuilder.REVISION equals 1. Missing x or z fall back to the slot grid in
     * center().
     */
    public record Binding(int slot, boolean built, int revision, boolean bellUsed, boolean defeated,
            int ritualTicks, java.util.Optional<Integer> x, java.util.Optional<Integer> z, Battle battle) {
        public static final Codec<Binding> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("slot").forGetter(Binding::slot),
                Codec.BOOL.fieldOf("built").forGetter(Binding::built),
                Codec.INT.optionalFieldOf("revision", 1).forGetter(Binding::revision),
                Codec.BOOL.optionalFieldOf("bell_used", false).forGetter(Binding::bellUsed),
                Codec.BOOL.optionalFieldOf("defeated", false).forGetter(Binding::defeated),
                Codec.INT.optionalFieldOf("ritual_ticks", -1).forGetter(Binding::ritualTicks),
                Codec.INT.optionalFieldOf("x").forGetter(Binding::x),
                Codec.INT.optionalFieldOf("z").forGetter(Binding::z),
                Battle.CODEC.optionalFieldOf("battle", new Battle(List.of(), List.of(), false)).forGetter(Binding::battle))
                .apply(i, Binding::new));
        /**
         * ring ignores any record that is unbuilt or stamped with a different revision.
         */
        public boolean ready() { return built && revision == CelestialTempleBuilder.REVISION; }
        public BlockPos center() {
            // Grid fallback with 1024 slots per row, 256 blocks apart, at fixed y=160: slot 1025
            // gives (256,160,256) and slot 3 gives (768,160,0).
            return new BlockPos(x.orElse((slot % 1024) * 256),
                    160,
                    z.orElse((slot / 1024) * 256));
        }
    }

    /**
     * The whole state serializes as the key-to-binding map; encoding reads the field directly.
     */
    public static final Codec<CelestialTempleState> CODEC = Codec.unboundedMap(Codec.STRING, Binding.CODEC)
            .xmap(CelestialTempleState::new, s -> s.bindings);
    /**
     * Stored under syrevel-relics:celestial_temples; when nothing is stored, the no-argument
     * constructor supplies an empty state.
     */
    private static final SavedDataType<CelestialTempleState> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("syrevel-relics", "celestial_temples"), CelestialTempleState::new, CODEC, null);

    private final Map<String, Binding> bindings;

    public CelestialTempleState() { this(Map.of()); }
    /**
     * Copies into a HashMap so the mutators can write even when handed Map.of().
     */
    private CelestialTempleState(Map<String, Binding> values) { this.bindings = new HashMap<>(values); }

    public static CelestialTempleState get(MinecraftServer server) {
        // Always held by the overworld's data storage, whichever level the caller is in.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    /** Once assigned, a key keeps the same slot. */
    public Binding bind(String key) {
        // A new key gets one more than the highest slot in use, or 0 for the first key; nothing in
        // this class removes bindings, so slots are never reused.
        Binding result = bindings.computeIfAbsent(key, ignored -> {
            int slot = bindings.values().stream().mapToInt(Binding::slot).max().orElse(-1) + 1;
            setDirty();
            return new Binding(slot, false, CelestialTempleBuilder.REVISION, false, false, -1,
                    java.util.Optional.empty(), java.util.Optional.empty(), new Battle(List.of(), List.of(), false));
        });
        // Records without a location take it from the key; build state is kept
        // only if the slot's grid center already matches that location.
        String[] parts = key.split("/");
        // Keys with at least four '/' segments carry coordinates in the third-from-last and last
        // segments; "a/100/64/-200" gives x=100, z=-200. A non-numeric segment makes parseInt
        // throw.
        if (parts.length >= 4) {
            int x = Integer.parseInt(parts[parts.length - 3]), z = Integer.parseInt(parts[parts.length - 1]);
            // Runs only while a coordinate is missing, so it rewrites a record at most once. If
            // the grid center differs from the key's location, built is cleared and the current
            // revision stamped, so the temple must be built again there.
            if (result.x().isEmpty() || result.z().isEmpty()) {
                boolean same = result.center().getX() == x && result.center().getZ() == z;
                result = new Binding(result.slot(), same && result.built(), same ? result.revision() : CelestialTempleBuilder.REVISION, result.bellUsed(), result.defeated(), result.ritualTicks(), java.util.Optional.of(x), java.util.Optional.of(z), result.battle());
                bindings.put(key, result);
                setDirty();
            }
        }
        return result;
    }

    /**
     * Sets built and stamps the current revision, making ready() true; ritual and battle fields
     * are kept.
     */
    public void finish(String key) {
        Binding b = bindings.get(key);
        bindings.put(key, new Binding(b.slot(), true, CelestialTempleBuilder.REVISION,
                b.bellUsed(), b.defeated(), b.ritualTicks(), b.x(), b.z(), b.battle()));
        setDirty();
    }

    /**
     * Immutable snapshot; later changes to the state do not show in it.
     */
    public Map<String, Binding> entries() { return Map.copyOf(bindings); }

    /** The altar yields once; at most one ready temple with its bell at this position is marked as rung. */
    public boolean ring(BlockPos bell) {
        // HashMap order is unspecified, so if two ready records share a bell position, which one
        // gets marked is arbitrary. Marking sets bellUsed, clears defeated and starts ritual ticks
        // at 0. The bell is expected at center().above(), where the builders place it at y+1.
        for (Map.Entry<String, Binding> entry : bindings.entrySet()) {
            Binding b = entry.getValue();
            if (b.ready() && b.center().above().equals(bell) && !b.bellUsed()) {
                entry.setValue(new Binding(b.slot(), b.built(), b.revision(), true, false, 0,
                        b.x(), b.z(), b.battle()));
                setDirty();
                return true;
            }
        }
        return false;
    }

    public boolean hasUnfinishedBattle() {
        // A battle counts as unfinished from the moment the bell is used until the boss is
        // defeated or the battle is marked failed.
        return bindings.values().stream().anyMatch(b -> b.bellUsed() && !b.defeated() && !b.battle().failed());
    }

    public void bossDefeated(UUID boss) {
        for (Map.Entry<String, Binding> entry : bindings.entrySet()) {
            // Matches the boss id that CelestialBellRitual.bossId derives from each key; only the
            // first match is updated.
            if (CelestialBellRitual.bossId(entry.getKey()).equals(boss)) {
                Binding b = entry.getValue();
                entry.setValue(new Binding(b.slot(), b.built(), b.revision(), b.bellUsed(), true,
                        b.ritualTicks(), b.x(), b.z(), b.battle()));
                setDirty();
                return;
            }
        }
    }

    public void ritualTick(String key, int tick) {
        Binding b = bindings.get(key);
        // Also forces bellUsed to true, so hasUnfinishedBattle reports this key until it is
        // defeated or its battle fails.
        bindings.put(key, new Binding(b.slot(), b.built(), b.revision(), true, b.defeated(),
                tick, b.x(), b.z(), b.battle()));
        setDirty();
    }
}
