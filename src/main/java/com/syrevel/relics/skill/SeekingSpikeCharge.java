/*
 * Runs the dark gohei's spike skill on the server. start opens a Session for a player, and the
 * end-of-tick handler advances each session while that player keeps using the gohei. The session
 * ends through release, which launches the held spikes, or through cancel, which discards them. In
 * charged mode, spikes are placed in orbit around the player up to the session capacity and are
 * all launched on release. In continuous mode, each spike is launched as it spawns. The persistent
 * MODE attachment stores the chosen mode, and the mode-key payload flips it or passes the key on
 * to other items' mode toggles.
 */
package com.syrevel.relics.skill;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.enchantment.GoheiEnchantments;
import com.syrevel.relics.entity.ModEntities;
import com.syrevel.relics.entity.SeekingSpikeEntity;
import com.syrevel.relics.item.MagicBroomItem;
import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.network.SpikeModePayload;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class SeekingSpikeCharge {
    /**
     * True means charged mode. A player without the attachment reads as false, which is continuous
     * mode, through getAttachedOrElse. The value is saved with the BOOL codec and kept across
     * death.
     */
    private static final AttachmentType<Boolean> MODE = AttachmentRegistry.create(
            SyrevelRelics.id("spike_charged_mode"),
            b -> b.persistent(Codec.BOOL).copyOnDeath());
    /**
     * Holds at most one active session per player. Because it is a WeakHashMap, an entry goes away
     * once its player object is no longer referenced elsewhere.
     */
    private static final Map<ServerPlayer, Session> SESSIONS = new WeakHashMap<>();
    /**
     * Stores the player's tickCount at their last accepted mode switch, for the 5-tick debounce in
     * toggle.
     */
    private static final Map<ServerPlayer, Integer> LAST_SWITCH = new WeakHashMap<>();

    /**
     * spikes and offsets are parallel lists: offsets.get(i) is the orbit offset given to
     * spikes.get(i), so the two must always be added together. charged is fixed for the whole
     * session.
     */
    private static final class Session {
        final boolean charged;
        final ServerLevel world;
        final List<SeekingSpikeEntity> spikes = new ArrayList<>();
        final List<Vec3> offsets = new ArrayList<>();
        int ticks;
        /**
         * Each tick adds 25 units, and intervalUnits is measured in the same units of 1/25 tick.
         */
        int chargeProgress;
        int intervalUnits = SeekingSpikeRules.chargeIntervalUnits(0);
        int malice;
        /**
         * This default is always overwritten from the malice level in start.
         */
        int capacity = 40;

        Session(boolean charged, ServerLevel world) {
            this.charged = charged;
            this.world = world;
        }
    }

    public static void initialize() {
        PayloadTypeRegistry.serverboundPlay().register(SpikeModePayload.ID, SpikeModePayload.CODEC);
        // Runs the handler through the server's executor, so modeKey executes on the server
        // thread.
        ServerPlayNetworking.registerGlobalReceiver(SpikeModePayload.ID,
                (payload, context) -> context.server().execute(() -> modeKey(context.player())));
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Iterates over a copy of the keys because cancel and release remove entries from
            // SESSIONS inside the loop.
            for (ServerPlayer p : new ArrayList<>(SESSIONS.keySet())) {
                Session s = SESSIONS.get(p);
                // The checks run in order. A dead, removed or spectating player, or one who
                // changed level, has their spikes discarded. A player still using the gohei is
                // ticked. Any other player has the held spikes launched.
                if (!p.isAlive() || p.isRemoved() || p.isSpectator() || p.level() != s.world)
                    cancel(p);
                else if (p.isUsingItem() && p.getUseItem().is(ModItems.DARK_HAKUREI_GOHEI))
                    tick(p, s);
                else
                    release(p);
            }
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            for (ServerPlayer p : new ArrayList<>(SESSIONS.keySet()))
                cancel(p);
            LAST_SWITCH.clear();
        });
        // Disconnecting discards the player's orbiting spikes instead of launching them.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> cancel(handler.player));
    }

    /**
     * The G key is this payload's only receiver, so it serves every mode item: a Hisou sword that
     * claims the key, else the item in the main hand, then the off hand, then a ridden broom.
     */
    private static void modeKey(ServerPlayer p) {
        if (HisouModes.handlesModeKey(p)) HisouModes.toggle(p);
        else if (!modeKey(p, p.getMainHandItem()) && !modeKey(p, p.getOffhandItem())) BroomMagic.toggle(p);
    }

    /**
     * The first matching item type handles the key, and the method returns true. It returns false
     * when the stack matches none of them, so the caller tries the next hand.
     */
    private static boolean modeKey(ServerPlayer p, ItemStack stack) {
        if (stack.is(ModItems.DARK_HAKUREI_GOHEI)) toggle(p);
        else if (MagicBroomItem.isBroom(stack)) BroomMagic.toggle(p);
        else if (HakkeroBeam.isHakkero(stack)) HakkeroModes.toggle(p);
        else if (stack.is(ModItems.SANAE_GOHEI)) SanaeGoheiModes.toggle(p);
        else if (stack.is(ModItems.MOB_AGGRO_DEBUG_STICK)) MobAggroDebug.toggleMode(p);
        else return false;
        return true;
    }

    private static void toggle(ServerPlayer p) {
        // The gohei must be in one of the two hands. Spectators are ignored.
        if (p.isSpectator() || (!p.getMainHandItem().is(ModItems.DARK_HAKUREI_GOHEI)
                && !p.getOffhandItem().is(ModItems.DARK_HAKUREI_GOHEI)))
            return;
        // A player without an entry defaults to -100, so their first switch always passes. For
        // example, after a switch at tick 200, a key press at tick 204 gives 4 < 5 and is ignored,
        // while tick 205 is accepted.
        if (p.tickCount - LAST_SWITCH.getOrDefault(p, -100) < 5)
            return;
        LAST_SWITCH.put(p, p.tickCount);
        // Switching mid-charge launches the spikes already held and stops item use. Without this,
        // the running session would keep the old charged flag under the new mode.
        if (SESSIONS.containsKey(p)) {
            release(p);
            p.releaseUsingItem();
        }
        boolean charged = !p.getAttachedOrElse(MODE, false);
        p.setAttached(MODE, charged);
        p.sendOverlayMessage(Component.translatable(charged
                ? "message.syrevel-relics.spike_mode.charged"
                : "message.syrevel-relics.spike_mode.continuous"));
    }

    /**
     * Returns false, with no session, when GoheiSpirit reports less than one whole experience.
     * Calling it again during a session returns true and leaves that session untouched. The malice
     * level sets the spike capacity and the spawn interval.
     */
    public static boolean start(ServerPlayer p, ItemStack stack) {
        if (GoheiSpirit.availableWholeExperience(p) < 1)
            return false;
        if (SESSIONS.containsKey(p))
            return true;
        boolean charged = p.getAttachedOrElse(MODE, false);
        Session session = new Session(charged, p.level());
        int level = GoheiEnchantments.level(stack, "malice");
        session.malice = level;
        session.capacity = GoheiEnchantments.capacity(level);
        // For example, malice 5 gives 150 - 60 = 90 units, which is one spike every 3.6 ticks.
        session.intervalUnits = SeekingSpikeRules.chargeIntervalUnits(level);
        SESSIONS.put(p, session);
        p.sendOverlayMessage(Component.translatable(charged
                ? "message.syrevel-relics.spike_mode.charged"
                : "message.syrevel-relics.spike_mode.continuous"));
        return true;
    }

    private static void tick(ServerPlayer p, Session s) {
        // Losing the gohei spirit ends the session the same way release does, and also stops item
        // use.
        if (!GoheiSpirit.hasSpirit(p)) {
            release(p);
            p.releaseUsingItem();
            return;
        }
        s.ticks++;
        // In charged mode, progress stops growing while the orbit is full, so spikes are not
        // banked for later.
        if (!s.charged || s.spikes.size() < s.capacity)
            s.chargeProgress += 25;
        // At most one spike spawns per tick. At level 10, with 30 units, progress runs 25, 50
        // (spawn, leaving 20), 45 (spawn, leaving 15) and so on, giving about five spikes every
        // six ticks.
        if (s.chargeProgress >= s.intervalUnits && (!s.charged || s.spikes.size() < s.capacity)) {
            s.chargeProgress -= s.intervalUnits;
            // Each spike costs 2 through GoheiSpirit.spend. If spend returns false, the whole
            // session ends.
            if (!GoheiSpirit.spend(p, 2)) {
                release(p);
                p.releaseUsingItem();
                return;
            }
            SeekingSpikeEntity spike = new SeekingSpikeEntity(ModEntities.SEEKING_SPIKE, s.world);
            spike.configure(p, s.charged, s.charged);
            spike.setMalice(s.malice);
            // This random angle sets both the charged orbit position and the continuous spawn
            // spread.
            double angle = p.getRandom().nextDouble() * Math.PI * 2;
            // Charged spikes orbit 2.4 to 2.8 blocks out from the player, at a height of 1.2.
            double radius = 2.4 + p.getRandom().nextDouble() * .4;
            Vec3 offset = new Vec3(Math.cos(angle) * radius, 1.2, Math.sin(angle) * radius);
            spike.setPos(s.charged ? p.position().add(offset)
                    : p.getEyePosition().add(p.getViewVector(1).scale(1.05)));
            spike.setYRot(p.getYRot());
            spike.setXRot(p.getXRot());
            if (s.charged)
                spike.hoverAt(p, offset);
            if (!s.charged) {
                // f is the view direction, r is a horizontal vector built from the yaw, and u = f
                // × r. The spawn point is therefore placed on an ellipse 0.7 blocks ahead of the
                // eyes, with a radius of 1.2–1.8 across and 0.55 of that vertically.
                Vec3 f = p.getViewVector(1),
                        r = new Vec3(Math.cos(Math.toRadians(p.getYRot())), 0, Math.sin(Math.toRadians(p.getYRot()))),
                        u = f.cross(r).normalize();
                double spread = 1.2 + p.getRandom().nextDouble() * .6;
                Vec3 spawn = p.getEyePosition().add(f.scale(.7))
                        .add(r.scale(Math.cos(angle) * spread))
                        .add(u.scale(Math.sin(angle) * spread * .55));
                // Pull the spawn point back towards the eyes if a block lies in between.
                var obstruction = s.world.clip(new ClipContext(p.getEyePosition(), spawn,
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
                if (obstruction.getType() != HitResult.Type.MISS)
                    spawn = obstruction.getLocation().lerp(p.getEyePosition(), 0.2);
                spike.setPos(spawn);
                spike.launchContinuous(p);
                SeekingSpikeEntity.particles(s.world, spawn, 2);
            }
            // When addFreshEntity returns false, the player is given one experience point and the
            // spike is discarded.
            if (s.world.addFreshEntity(spike)) {
                // Only charged spikes are held in orbit; continuous ones are already launched.
                if (s.charged) {
                    s.spikes.add(spike);
                    s.offsets.add(offset);
                    SeekingSpikeEntity.particles(s.world, spike.position(), 1);
                }
            } else {
                p.giveExperiencePoints(1);
                spike.discard();
            }
        }
        // Every tick, each held spike is re-placed at its offset and turned to the player's
        // rotation. Adding i to ticks staggers the particles, so the spikes do not all emit on the
        // same tick.
        for (int i = 0; i < s.spikes.size(); i++) {
            SeekingSpikeEntity spike = s.spikes.get(i);
            spike.hoverAt(p, s.offsets.get(i));
            spike.setYRot(p.getYRot());
            spike.setXRot(p.getXRot());
            // Spikes that were removed or are no longer held stay in the list but emit no
            // particles.
            if (!spike.isRemoved() && spike.held() && (s.ticks + i) % 4 == 0)
                SeekingSpikeEntity.particles(s.world, spike.position(), 2);
        }
        // Every 4 ticks, two dust bursts are sent around the player. Their count grows with the
        // number of stored spikes.
        if (s.ticks % 4 == 0) {
            int count = SeekingSpikeRules.auraParticles(s.spikes.size());
            s.world.sendParticles(new DustParticleOptions(0xA63DFF, .75f), p.getX(), p.getY() + 1, p.getZ(), count,
                    .8, .65, .8, .01);
            s.world.sendParticles(new DustParticleOptions(0x100B16, .7f), p.getX(), p.getY() + 1, p.getZ(), count, .8,
                    .65, .8, .01);
        }
    }

    /**
     * Does nothing when the player has no session. If the player is dead, removed or in another
     * level, the spikes are discarded. Otherwise every spike not yet removed is launched along the
     * current view vector.
     */
    public static void release(ServerPlayer p) {
        Session s = SESSIONS.remove(p);
        if (s == null)
            return;
        if (!p.isAlive() || p.isRemoved() || p.level() != s.world) {
            s.spikes.forEach(Entity::discard);
            return;
        }
        for (SeekingSpikeEntity spike : s.spikes)
            if (!spike.isRemoved())
                spike.launch(p.getViewVector(1));
    }

    /**
     * Removes the session and discards all of its spikes without launching any of them.
     */
    private static void cancel(ServerPlayer p) {
        Session s = SESSIONS.remove(p);
        if (s != null)
            s.spikes.forEach(Entity::discard);
    }
}
