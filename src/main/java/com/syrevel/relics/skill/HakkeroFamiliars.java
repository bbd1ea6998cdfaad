/*
 * Keeps at most one familiar entity per player UUID and drives it from two directions. While a
 * player is not casting, the end-of-tick handler feeds heldTick from the held item's mode. While
 * the player is casting, HakkeroBeam.tick calls update, which feeds castTick with the main-beam
 * targets. Both paths go through ensure, which replaces the entity when it is removed, stopping,
 * in another level or on a different mode. A mode without a familiar profile stops the current
 * entity.
 */
package com.syrevel.relics.skill;

import com.syrevel.relics.entity.HakkeroFamiliarEntity;
import com.syrevel.relics.entity.ModEntities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Keeps one Love-Colored or Supreme familiar entity per player. */
public final class HakkeroFamiliars {
    private static final Map<UUID, HakkeroFamiliarEntity> ACTIVE = new HashMap<>();

    private HakkeroFamiliars() {}

    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                // Casting players are skipped here because update drives them from
                // HakkeroBeam.tick.
                if (HakkeroBeam.active(player)) continue;
                int mode = heldMode(player);
                HakkeroFamiliarEntity current = ACTIVE.get(player.getUUID());
                if (HakkeroFamiliarRules.profile(mode) == null) {
                    if (current != null && !current.isRemoved()) current.stop();
                    continue;
                }
                current = ensure(player, mode);
                if (current != null) current.heldTick(player);
            }
            // Entries are dropped only once their entity is removed, so a stopping familiar stays
            // tracked until then.
            ACTIVE.values().removeIf(Entity::isRemoved);
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> ACTIVE.clear());
    }

    /** The actively channeled item wins over either held hand. */
    public static int heldMode(LivingEntity holder) {
        // -1 means no familiar; when the holder is not channeling, the main hand is checked before
        // the offhand.
        if (!holder.isAlive() || holder.isSpectator()) return -1;
        ItemStack stack = HakkeroBeam.active(holder) ? holder.getUseItem()
            : HakkeroBeam.isHakkero(holder.getMainHandItem())
                ? holder.getMainHandItem() : holder.getOffhandItem();
        return HakkeroBeam.isHakkero(stack) ? HakkeroModes.mode(stack) : -1;
    }

    public static void update(ServerPlayer caster, int age, List<LivingEntity> mainBeamTargets) {
        int mode = HakkeroModes.mode(caster.getUseItem());
        HakkeroFamiliarEntity current = ACTIVE.get(caster.getUUID());
        if (HakkeroFamiliarRules.profile(mode) == null) {
            if (current != null) current.stop();
            return;
        }
        current = ensure(caster, mode);
        if (current != null) current.castTick(caster, age, mainBeamTargets);
    }

    private static HakkeroFamiliarEntity ensure(ServerPlayer caster, int mode) {
        HakkeroFamiliarEntity current = ACTIVE.get(caster.getUUID());
        if (current == null || current.isRemoved() || current.stopping()
            || current.level() != caster.level() || current.mode() != mode) {
            if (current != null && !current.isRemoved()) current.stop();
            current = new HakkeroFamiliarEntity(ModEntities.HAKKERO_FAMILIARS, caster.level());
            current.configure(caster, mode);
            // If the level rejects the new entity, nothing is stored and the caller skips this
            // tick.
            if (!caster.level().addFreshEntity(current)) return null;
            ACTIVE.put(caster.getUUID(), current);
        }
        return current;
    }
}
