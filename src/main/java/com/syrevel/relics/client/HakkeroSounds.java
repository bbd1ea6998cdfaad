/*
 * Plays a charge, ignition and loop sound sequence for each player within 64 blocks whose beam is
 * active, and an end sound when a firing beam stops. The end-of-tick handler keeps one Channel per
 * player holding the sounds it started and advances it by that player's use time. A second pass
 * stops and drops channels whose player is gone, inactive or out of range. Each MovingSound
 * follows the beam origin every tick.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.skill.HakkeroBeam;
import com.syrevel.relics.sound.DivinitySounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/// Charge, start, loop and end sounds following each nearby player using the Hakkero.
public final class HakkeroSounds {
   private static final Map<Player, Channel> CHANNELS = new HashMap<>();
   private static Object world;

   public static void initialize() {
      ClientTickEvents.END_CLIENT_TICK.register(mc -> {
         // A level change stops the sounds of all channels before dropping the map.
         if (world != mc.level) {
            CHANNELS.values().forEach(channel -> channel.stop(mc));
            CHANNELS.clear();
            world = mc.level;
         }
         if (mc.level == null || mc.player == null) return;
         for (var p : mc.level.players()) {
            if (!HakkeroBeam.active(p) || p.distanceToSqr(mc.player) >= 64 * 64) continue;
            var c = CHANNELS.computeIfAbsent(p, k -> new Channel());
            int age = p.getTicksUsingItem();
            // Use time going backwards means a new use has started, so the old channel is stopped
            // and replaced and the sequence restarts from charging.
            if (age < c.lastAge) {
               c.stop(mc);
               c = new Channel();
               CHANNELS.put(p, c);
            }
            c.lastAge = age;
            if (age < HakkeroBeam.profile(p).chargeTicks()) {
               if (!c.charging) {
                  c.charging = true;
                  // Pitch scales so the charge sound fits the charge length: 40 charge ticks give
                  // pitch 1, and 20 give pitch 2.
                  float rate = 40f / HakkeroBeam.profile(p).chargeTicks();
                  c.play(mc, p, DivinitySounds.HAKKERO_CHARGE, false, .85f, rate);
                  c.play(mc, p, DivinitySounds.HAKKERO_MECHANICAL, false, .55f, rate);
               }
            } else if (!c.firing) {
               // Once the charge is complete, the charge sounds stop and the start and ignition
               // sounds play once; firing guards against replaying them.
               c.stop(mc); c.firing = true; c.fireTicks = 0;
               c.play(mc, p, DivinitySounds.HAKKERO_START, false, 1);
               c.play(mc, p, DivinitySounds.HAKKERO_IGNITION, false, 1);
            } else if (++c.fireTicks == 20)
               c.play(mc, p, DivinitySounds.HAKKERO_LOOP, true, 1);
         }
         var itr = CHANNELS.entrySet().iterator();
         while (itr.hasNext()) {
            var e = itr.next();
            var p = e.getKey();
            var c = e.getValue();
            if (p.isRemoved() || p.level() != mc.level || !HakkeroBeam.active(p)
                  || p.distanceToSqr(mc.player) >= 64 * 64) {
               c.stop(mc);
               // The end sound plays only when a firing channel ends with the player still present
               // and in range, meaning the beam itself stopped. The sound is not tracked by any
               // channel.
               if (c.firing && !p.isRemoved() && p.level() == mc.level
                     && p.distanceToSqr(mc.player) < 64 * 64)
                  mc.getSoundManager().play(new MovingSound(p, DivinitySounds.HAKKERO_END, false, 1));
               itr.remove();
            }
         }
      });
   }

   /**
    * charging and firing mark which phase sounds have already started, and lastAge detects a
    * restarted use.
    */
   private static final class Channel {
      boolean charging, firing; int fireTicks, lastAge;
      final List<MovingSound> sounds = new ArrayList<>();
      void play(Minecraft mc, Player p, SoundEvent event, boolean loop, float volume) {
         var s = new MovingSound(p, event, loop, volume); sounds.add(s); mc.getSoundManager().play(s);
      }
      void play(Minecraft mc, Player p, SoundEvent event, boolean loop, float volume, float pitch) {
         var s = new MovingSound(p, event, loop, volume, pitch); sounds.add(s); mc.getSoundManager().play(s);
      }
      void stop(Minecraft mc) { sounds.forEach(mc.getSoundManager()::stop); sounds.clear(); }
   }

   private static final class MovingSound extends AbstractTickableSoundInstance {
      final Player player;
      MovingSound(Player p, SoundEvent event, boolean looping, float volume) {
         this(p, event, looping, volume, 1);
      }
      MovingSound(Player p, SoundEvent event, boolean looping, float volume, float pitch) {
         super(event, SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
         player = p; this.looping = looping; delay = 0; this.volume = volume; this.pitch = pitch;
         position();
      }
      /**
       * Positions the sound at the beam origin with partial tick 1, and tick refreshes this every
       * tick.
       */
      void position() { var p = HakkeroBeam.origin(player, 1); x = p.x; y = p.y; z = p.z; }
      @Override public void tick() {
         // Stops itself once the player is removed or is on another level.
         if (player.isRemoved() || player.level() != Minecraft.getInstance().level) stop();
         else position();
      }
   }
}
