/*
 * Tracks one scarlet cast per server player, driven by item-use ticks. tick pays temperament,
 * refreshes the charge record, spawns waves and applies recoil, and send broadcasts sound payloads
 * around the cast origin. PAID and CASTS are weak maps shared by tick, finish and the end-of-tick
 * hook. initialize must run once to register the payload type and the hooks. The end-of-tick hook
 * calls finish when the caster dies, is removed, leaves the cast's level or stops using the
 * forward hand, and finish sends the end phase.
 */
package com.syrevel.relics.skill;

import com.syrevel.relics.entity.HisouScarletWaveEntity;
import com.syrevel.relics.entity.ModEntities;
import com.syrevel.relics.item.HisouSwordOwnership;
import com.syrevel.relics.network.HisouScarletSoundPayload;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Server-side state of scarlet casts and sound fan-out to nearby players. */
public final class HisouScarletCast {
    /**
     * Last level and game time a player was charged in, so tick pays and spawns once per server
     * tick however often it is called.
     */
    private static final Map<ServerPlayer, Stamp> PAID = new WeakHashMap<>();
    /**
     * Current cast per player. Its presence is what the end-of-tick check and finish act on.
     */
    private static final Map<ServerPlayer, Cast> CASTS = new WeakHashMap<>();

    public static void initialize() {
        PayloadTypeRegistry.clientboundPlay().register(
                HisouScarletSoundPayload.ID,
                HisouScarletSoundPayload.CODEC);

        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            PAID.clear();
            CASTS.clear();
        });
        ServerPlayConnectionEvents.DISCONNECT.register(
                (handler, server) -> finish(handler.player));
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The keys are copied because finish removes entries from CASTS while the loop runs.
            var active = new ArrayList<>(CASTS.keySet());
            for (ServerPlayer player : active) {
                var cast = CASTS.get(player);
                // The null check covers an entry that is gone between the copy and the lookup.
                if (cast != null && (!player.isAlive() || player.isRemoved()
                        || player.level() != cast.level || !HisouSwordUse.forward(player))) {
                    finish(player);
                }
            }
        });
    }

    /**
     * Clears both maps and sends the end phase 2 only if a cast existed, so a repeated call, such
     * as on disconnect after the cast ended, sends nothing.
     */
    public static void finish(ServerPlayer player) {
        PAID.remove(player);
        var cast = CASTS.remove(player);
        if (cast != null) send(player, cast, 2, 0);
    }

    /**
     * Advances a cast by one use tick while the forward hand is in use: charges, pays the
     * temperament cost and fires scarlet waves.
     */
    public static void tick(ServerPlayer player, int useAge) {
        // The first three use ticks do nothing; below, age is useAge - 3, so useAge 3 is age 0.
        if (useAge < 3 || !HisouSwordUse.forward(player)) return;
        // A player who may not cast is stopped without paying anything.
        if (!HisouSwordOwnership.mayCast(player, player.getUseItem())) {
            player.stopUsingItem();
            return;
        }

        // Pay and spawn at most once per server tick.
        long gameTime = player.level().getGameTime();
        var paid = PAID.get(player);
        if (paid != null && paid.world == player.level()
                && paid.tick == gameTime) return;
        // The stamp is written before paying, so a failed payment still uses up this tick.
        PAID.put(player, new Stamp(player.level(), gameTime));

        int age = useAge - 3;
        // Paying fails once temperament runs short, which stops the item use; the next finish then
        // ends the cast.
        if (!HisouTemperament.spend(player, HisouScarletRules.tickCost(age))) {
            player.stopUsingItem();
            return;
        }

        var cast = CASTS.get(player);
        if (age < HisouScarletRules.FIRE_TICK) {
            // While charging (age below 26), the record is made on the first charge tick and
            // rebuilt every 8 ages (0, 8, 16, 24). The start tick is kept, ignited stays -1 and
            // the origin is a fresh muzzle point. Each rebuild sends phase 3 with the age.
            if (cast == null || age % HisouSoundRules.CHARGE_REFRESH_TICKS == 0) {
                cast = new Cast(player.level(),
                        cast == null ? gameTime : cast.started,
                        -1L,
                        muzzle(player));
                CASTS.put(player, cast);
                send(player, cast, 3, age);
            }
            return;
        }

        // Waves spawn only at ages 26, 28, 30 and so on; the odd ages in between still pay the
        // cost.
        if (!HisouScarletRules.emit(age)) return;
        var wave = new HisouScarletWaveEntity(ModEntities.HISOU_SCARLET_WAVE, player.level());
        // Wave index is (age - 26) / 2, so age 30 gives wave 2.
        wave.configure(player, muzzle(player), (age - HisouScarletRules.FIRE_TICK)
                / HisouScarletRules.INTERVAL);
        // The cast stops if the wave could not be added to the level.
        if (!player.level().addFreshEntity(wave)) {
            player.stopUsingItem();
            return;
        }
        // The first wave is the one fired while no record exists or the record is still charging
        // (ignited -1). It stamps ignited and moves the origin to the wave's position.
        boolean first = cast == null || !cast.firing();
        cast = new Cast(player.level(), cast == null ? gameTime : cast.started,
                first ? gameTime : cast.ignited, wave.position());
        CASTS.put(player, cast);
        if (first) {
            // Recoil is skipped while riding. needsSync and the explicit motion packet push the
            // changed velocity to the caster's own client.
            if (!player.isPassenger()) {
                player.setDeltaMovement(HisouScarletRules.recoil(
                        player.getDeltaMovement(), player.getYRot()));
                player.needsSync = true;
                player.connection.send(new ClientboundSetEntityMotionPacket(player));
            }
            send(player, cast, 0, 0);
        } else if ((gameTime - cast.ignited) % HisouSoundRules.REFRESH_TICKS == 0L) {
            send(player, cast, 1,
                    (int) Math.min(Integer.MAX_VALUE, gameTime - cast.ignited));
        }
    }

    /**
     * The point lies sideways toward the used hand's side, at about hand height (lower when
     * crouching), then moves forward along the look vector by a fixed depth. right is true when
     * the used hand is on the right arm: the main hand with a right main arm, or the off hand with
     * a left one.
     */
    public static Vec3 muzzle(LivingEntity player) {
        double yaw = Math.toRadians(player.getYRot());
        boolean mainHand = player.getUsedItemHand() == InteractionHand.MAIN_HAND;
        boolean right = mainHand == (player.getMainArm() == HumanoidArm.RIGHT);
        double sneaking = player.isCrouching() ? 3.2 : 0.0;
        // Standing gives (1.501 - 2/16) * 0.9375 = 1.29. Crouching gives (1.501 - 5.2/16) * 0.9375
        // - 0.125 = 0.9775.
        double height = (1.501 - (2.0 + sneaking) / 16.0) * 0.9375
                - (player.isCrouching() ? 0.125 : 0.0);
        double depth = 2.4798152324192224;
        // The offset is ±0.3515625 blocks, negative for the right hand.
        double side = (right ? -1 : 1) * 6 / 16.0 * 0.9375;
        return player.position()
                .add(Math.cos(yaw) * side, height, Math.sin(yaw) * side)
                .add(player.getLookAngle().scale(depth));
    }

    /**
     * The payload carries the caster's entity id, the phase, cast.started as the cast token, the
     * age and the origin. The set removes the duplicate when the radius lookup already found the
     * caster.
     */
    private static void send(ServerPlayer player, Cast cast, int phase, int age) {
        Vec3 origin = cast.origin;
        var payload = new HisouScarletSoundPayload(player.getId(), phase,
                cast.started, age, origin.x, origin.y, origin.z);
        var receivers = new HashSet<ServerPlayer>(
                PlayerLookup.around(cast.level, origin, 64.0));
        // The caster always receives its own cast while still in the cast's level.
        if (player.level() == cast.level) receivers.add(player);
        for (ServerPlayer receiver : receivers) {
            ServerPlayNetworking.send(receiver, payload);
        }
    }

    /**
     * The level is compared by identity only.
     */
    private record Stamp(Object world, long tick) {}

    private record Cast(ServerLevel level, long started, long ignited, Vec3 origin) {
        /**
         * ignited is -1 while charging and a game time once the first wave is out.
         */
        boolean firing() { return ignited >= 0L; }
    }

    private HisouScarletCast() {
    }
}
