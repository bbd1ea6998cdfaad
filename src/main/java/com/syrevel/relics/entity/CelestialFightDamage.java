/*
 * Tracks health the boss loses over a fight, per player. It also tracks how much of each player's
 * share came from direct melee hits with the Origin Golden Sword. record takes health before and
 * after each hit and remembers the source of the hit that brought health to zero. qualifyingWeapon
 * then checks that exact source against share thresholds. Totals and shares survive write and
 * read, but the lethal source is dropped on read and by clearLethal.
 */
package com.syrevel.relics.entity;

import com.syrevel.relics.item.ModTools;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Fight contribution plus whether this lethal hit was the same Origin Golden Sword strike. */
public final class CelestialFightDamage {
    /**
     * originStrike casts every player-attack source to this interface, so such sources must
     * implement it or the cast throws ClassCastException.
     */
    public interface WeaponSource {
        ItemStack syrevel$originStrike();
        void syrevel$originStrike(ItemStack stack);
    }

    /** Per-player damage dealt in total and with the Origin Golden Sword. */
    record Share(double player, double sword) {
        private static final Codec<Share> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.DOUBLE.fieldOf("player").forGetter(Share::player),
            Codec.DOUBLE.fieldOf("origin_sword").forGetter(Share::sword)
        ).apply(instance, Share::new));
    }

    private static final Codec<Map<UUID, Share>> SHARES = Codec.unboundedMap(UUIDUtil.STRING_CODEC, Share.CODEC);

    private final Map<UUID, Share> players = new HashMap<>();
    private double total;
    private DamageSource lethal;

    /** The Origin Golden Sword behind a direct player melee attack, or empty. */
    static ItemStack originStrike(DamageSource source) {
        // Only counts when the attacking player is also the direct entity and the damage type is a
        // player attack. Projectiles and indirect damage return empty.
        if (source.getEntity() instanceof ServerPlayer player
            && source.getDirectEntity() == player && source.is(DamageTypes.PLAYER_ATTACK)) {
            ItemStack weapon = ((WeaponSource)source).syrevel$originStrike();
            return weapon.is(ModTools.ORIGIN_GOLDEN_SWORD) ? weapon : ItemStack.EMPTY;
        }
        return ItemStack.EMPTY;
    }

    void record(DamageSource source, float before, float after) {
        // Non-finite or non-positive loss (healing, absorbed hits) is ignored.
        double loss = (double)before - after;
        if (!Double.isFinite(loss) || loss <= 0.0D) {
            return;
        }
        total += loss;
        // Damage not caused by a player still raises total, which lowers every player's share.
        if (source.getEntity() instanceof ServerPlayer player) {
            double sword = originStrike(source).isEmpty() ? 0.0D : loss;
            // Adds this hit's total and sword amounts to the player's running sums.
            players.merge(player.getUUID(), new Share(loss, sword),
                (old, hit) -> new Share(old.player + hit.player, old.sword + hit.sword));
        }
        if (after <= 0.0F) {
            lethal = source;
        }
    }

    /** Returns the held sword only when this exact tracked stack made the fatal hit. */
    ItemStack qualifyingWeapon(DamageSource source) {
        // Uses an identity check, so only the very source object recorded as lethal passes.
        if (source != lethal || !(source.getEntity() instanceof ServerPlayer player)) {
            return ItemStack.EMPTY;
        }
        Share share = players.get(player.getUUID());
        if (share == null || !qualifies(total, share.player, share.sword)) {
            return ItemStack.EMPTY;
        }
        ItemStack weapon = originStrike(source);
        ItemStack held = player.getMainHandItem();
        // Returns the player's current main-hand stack, not the recorded one, and only if its item
        // and components match the striking stack.
        return !weapon.isEmpty() && ItemStack.isSameItemSameComponents(weapon, held) ? held : ItemStack.EMPTY;
    }

    static boolean qualifies(double total, double player, double sword) {
        // The player must exceed 80% of the total, and sword damage must exceed 80% of that
        // player's damage. For example, total 1000, player 850, sword 700: 4250 > 4000 and 3500 >
        // 3400 pass. Sword 680 gives 3400, which is not greater, so it fails.
        return total > 0.0D && player * 5.0D > total * 4.0D && sword * 5.0D > player * 4.0D;
    }

    void clearLethal() { lethal = null; }

    void write(ValueOutput out) {
        out.putDouble("fight_damage", total);
        // An empty map is not stored; read falls back to an empty map.
        if (!players.isEmpty()) {
            out.store("fight_players", SHARES, players);
        }
    }

    void read(ValueInput in) {
        total = in.getDoubleOr("fight_damage", 0.0D);
        players.clear();
        players.putAll(in.read("fight_players", SHARES).orElseGet(Map::of));
        // The lethal source is not persisted, so no kill can qualify across a save and load.
        lethal = null;
    }
}
