/*
 * Plays the client side of scarlet casts from server sound payloads. receive() keeps one Slot per
 * entity. The slot's Playback gate turns each packet into a cue; the slot also holds a charge
 * windup sound and a Channel for the attack and loop sounds. tick() moves channels to the owner's
 * muzzle, stops silent or distant casts, starts delayed loops, and prunes idle slots and finished
 * sounds. All state is static and is dropped on disconnect or when the client level object
 * changes, which also clears the screen shake.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.network.HisouScarletSoundPayload;
import com.syrevel.relics.skill.HisouScarletCast;
import com.syrevel.relics.skill.HisouScarletRules;
import com.syrevel.relics.skill.HisouSoundRules;
import com.syrevel.relics.sound.DivinitySounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class HisouScarletSounds {
    /**
     * Keyed by entity id from the payload.
     */
    private static final Map<Integer, Slot> SLOTS = new HashMap<>();
    /**
     * Every instance started through play(), so clear() can stop them all.
     */
    private static final List<MovingSound> SOUNDS = new ArrayList<>();
    /**
     * Level the current state belongs to; reset() compares by identity.
     */
    private static ClientLevel world;

    public static void initialize() {
        ClientPlayNetworking.registerGlobalReceiver(HisouScarletSoundPayload.ID,
                (packet, context) -> context.client().execute(() -> receive(context.client(), packet)));
        ClientTickEvents.END_CLIENT_TICK.register(HisouScarletSounds::tick);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, mc) -> clear(mc));
    }

    private static void clear(Minecraft mc) {
        SOUNDS.forEach(mc.getSoundManager()::stop);
        SOUNDS.clear();
        SLOTS.clear();
        world = null;
        HisouScarletScreenShake.clear();
    }

    private static void reset(Minecraft mc) {
        if (world != mc.level) {
            clear(mc);
            world = mc.level;
        }
    }

    private static void receive(Minecraft mc, HisouScarletSoundPayload packet) {
        reset(mc);
        // Rejects phases outside 0..3, negative ages, phase 3 at or after FIRE_TICK, and
        // coordinates whose sum is not finite.
        if (mc.level == null || mc.player == null
                || packet.phase() < 0 || packet.phase() > 3
                || packet.age() < 0 || packet.phase() == 3 && packet.age() >= HisouScarletRules.FIRE_TICK
                || !Double.isFinite(packet.x() + packet.y() + packet.z())) {
            return;
        }
        double now = mc.level.getGameTime();
        Slot slot = SLOTS.computeIfAbsent(packet.entity(), id -> new Slot());
        // The gate is updated first. Packets whose cast no longer matches the gate's current cast
        // are then dropped as stale.
        HisouSoundRules.Cue cue = slot.gate.receive(packet.phase(), packet.cast(), packet.age());
        if (packet.cast() != slot.gate.cast()) return;
        // Only the local player's own phase 0 attack cue starts the ignition kick.
        if (packet.entity() == mc.player.getId() && packet.phase() == 0
                && cue == HisouSoundRules.Cue.ATTACK) {
            HisouScarletScreenShake.fired(mc, packet.entity());
        }
        // Used by tick() for the timeout and by slot pruning.
        slot.lastPacket = now;
        Vec3 position = new Vec3(packet.x(), packet.y(), packet.z());
        // A channel left over from an earlier cast fades out rather than cutting off.
        if (slot.channel != null && slot.channel.cast != packet.cast()) {
            slot.channel.stop(false);
            slot.channel = null;
        }
        // The windup ends when charging stops or a new cast begins.
        if (slot.windup != null
                && (!slot.gate.charging() || slot.windup.cast != packet.cast())) {
            slot.windup.sound.finish(false);
            slot.windup = null;
        }
        // While charging, only the windup plays, and only within 44 blocks. The packet's age is
        // passed on so pitch and volume start at the right point.
        if (slot.gate.charging()) {
            if (slot.windup == null
                    && position.distanceToSqr(mc.player.position()) < 44.0D * 44.0D) {
                MovingSound sound = play(mc, new MovingSound(mc.level,
                        packet.entity(), position, packet.age()));
                slot.windup = new Windup(packet.cast(), sound);
            }
            return;
        }
        // END fades the channel and plays the end sound at the packet position if it is within 72
        // blocks.
        if (cue == HisouSoundRules.Cue.END) {
            if (slot.channel != null) {
                Channel channel = slot.channel;
                channel.origin = position;
                channel.stop(false);
                if (position.distanceToSqr(mc.player.position()) < 72.0D * 72.0D) {
                    play(mc, new MovingSound(mc.level, packet.entity(), position,
                            DivinitySounds.HISOU_SCARLET_END, false, 0.92F));
                }
                slot.channel = null;
            }
            return;
        }
        if (!slot.gate.active() || position.distanceToSqr(mc.player.position()) >= 72.0D * 72.0D) {
            return;
        }
        // A LOOP or NONE cue starts the loop directly. Any other cue plays the start sound, and
        // tick() begins the loop after LOOP_START_TICK.
        if (slot.channel == null) {
            boolean loop = cue == HisouSoundRules.Cue.LOOP
                    || cue == HisouSoundRules.Cue.NONE;
            Channel channel = new Channel(mc.level, packet.entity(), packet.cast(), position, now);
            slot.channel = channel;
            if (loop) {
                channel.beginLoop(mc);
            } else {
                channel.attack = play(mc, new MovingSound(mc.level, packet.entity(),
                        position, DivinitySounds.HISOU_SCARLET_START, false, 0.92F));
            }
        } else {
            slot.channel.origin = position;
        }
    }

    private static void tick(Minecraft mc) {
        reset(mc);
        if (mc.level == null || mc.player == null) return;
        double now = mc.level.getGameTime();
        for (Slot slot : SLOTS.values()) {
            if (slot.windup != null && slot.windup.sound.isStopped()) {
                slot.windup = null;
            }
            Channel c = slot.channel;
            if (c == null) continue;
            // Follows the owner's muzzle while the entity is loaded; otherwise the last packet
            // position stays.
            if (mc.level.getEntity(c.owner) instanceof LivingEntity owner) {
                c.origin = HisouScarletCast.muzzle(owner);
            }
            // A timeout or moving out of range stops the sounds immediately, with no fade.
            if (now - slot.lastPacket > HisouSoundRules.TIMEOUT_TICKS
                    || c.origin.distanceToSqr(mc.player.position()) >= 72.0D * 72.0D) {
                c.stop(true);
                slot.channel = null;
            } else if (c.loop == null && now - c.started >= HisouSoundRules.LOOP_START_TICK) {
                c.beginLoop(mc);
            }
        }
        // Removes slots with nothing playing and no packet for over 200 ticks: a last packet at
        // tick 1000 is pruned from tick 1201.
        SLOTS.entrySet().removeIf(e -> e.getValue().channel == null
                && e.getValue().windup == null
                && now - e.getValue().lastPacket > 200.0D);
        // finished() also stops sounds whose expiry has passed before checking.
        SOUNDS.removeIf(sound -> sound.finished(now));
    }

    private static MovingSound play(Minecraft mc, MovingSound sound) {
        SOUNDS.add(sound);
        mc.getSoundManager().play(sound);
        return sound;
    }

    /**
     * Per-entity state; lastPacket is in game ticks.
     */
    private static final class Slot {
        final HisouSoundRules.Playback gate = new HisouSoundRules.Playback();
        Channel channel;
        Windup windup;
        double lastPacket;
    }

    /**
     * Ties a windup sound to the cast that started it.
     */
    private record Windup(long cast, MovingSound sound) {}

    /**
     * Attack and loop sounds of one cast; origin is where the delayed loop starts.
     */
    private static final class Channel {
        final ClientLevel level; final int owner; final long cast; final double started;
        Vec3 origin; MovingSound attack; MovingSound loop;

        Channel(ClientLevel level, int owner, long cast, Vec3 origin, double now) {
            this.level = level;
            this.owner = owner;
            this.cast = cast;
            this.origin = origin;
            started = now;
        }
        void beginLoop(Minecraft mc) {
            loop = play(mc, new MovingSound(level, owner, origin,
                    DivinitySounds.HISOU_SCARLET_LOOP, true, 0.92F));
        }
        void stop(boolean immediate) {
            if (attack != null) attack.finish(immediate);
            if (loop != null) loop.finish(immediate);
        }
    }

    /**
     * A sound that follows its owner's muzzle and, on finish(false), fades out over a release
     * period instead of stopping at once.
     */
    private static final class MovingSound extends AbstractTickableSoundInstance {
        final ClientLevel level; final int owner; final float gain; final long expires;
        final boolean charging;
        int age; int released = -1; float releaseGain;

        MovingSound(ClientLevel level, int owner, Vec3 position, SoundEvent event,
                boolean loop, float gain) {
            this(level, owner, position, event, loop, gain, false, 0);
        }

        MovingSound(ClientLevel level, int owner, Vec3 position, int age) {
            this(level, owner, position, DivinitySounds.HISOU_SCARLET_CHARGE,
                    true, 0.92F, true, age);
        }

        private MovingSound(ClientLevel level, int owner, Vec3 position, SoundEvent event,
                boolean loop, float gain, boolean charging, int age) {
            super(event, SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
            this.level = level;
            this.owner = owner;
            this.gain = gain;
            this.charging = charging;
            this.age = age;
            long now = level.getGameTime();
            // Charge sounds expire 6 ticks past the remaining charge time (FIRE_TICK - age). Loops
            // never expire, and other sounds expire after 50 ticks.
            expires = charging ? now + HisouScarletRules.FIRE_TICK - age + 3L + 3L
                    : loop ? Long.MAX_VALUE : now + 50L;
            looping = loop;
            delay = 0;
            pitch = 1.0F;
            // Loops start almost silent and ramp up through enter(age) in tick().
            volume = loop ? 0.02F : gain;
            x = position.x; y = position.y; z = position.z;
            if (charging) updateCharge();
        }

        private void updateCharge() {
            volume = gain * HisouSoundRules.chargeGain(age);
            pitch = HisouSoundRules.chargePitch(age);
        }

        /**
         * Immediate finish stops the sound. Otherwise the release starts only once, from the
         * current volume.
         */
        void finish(boolean immediate) {
            if (immediate) {
                stop();
            } else if (released < 0) {
                releaseGain = volume;
                released = 0;
            }
        }

        boolean finished(double now) { if (now > expires) stop(); return isStopped(); }

        @Override public void tick() {
            // Stops as soon as the client switches levels.
            if (level != Minecraft.getInstance().level) {
                stop();
                return;
            }
            age += 1;
            if (level.getEntity(owner) instanceof LivingEntity living) {
                Vec3 pos = HisouScarletCast.muzzle(living);
                x = pos.x; y = pos.y; z = pos.z;
            }
            // A charge that reaches FIRE_TICK starts its release.
            if (charging && age >= HisouScarletRules.FIRE_TICK) finish(false);
            if (released >= 0) {
                int duration = charging ? HisouSoundRules.CHARGE_RELEASE_TICKS : HisouSoundRules.STOP_FADE_TICKS;
                // The leave() argument runs from 4/duration up to 4. With duration 8, tick 1 gives
                // 0.5 and tick 8 gives 4, after which the sound stops.
                volume = releaseGain * HisouSoundRules.leave(++released * 4.0D / duration);
                if (released >= duration) {
                    stop();
                    return;
                }
            } else if (charging) {
                updateCharge();
            } else {
                volume = gain * (looping ? HisouSoundRules.enter(age) : 1.0F);
            }
            // One-shot sounds are also capped at 50 ticks by their own age.
            if (!looping && age > 50) stop();
        }
    }

    private HisouScarletSounds() {}
}
