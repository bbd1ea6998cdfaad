/*
 * Forces the third-person back view once the local player's beam has been visible for 10 ticks,
 * and supplies a collision-checked camera position that eases into an over-the-shoulder offset.
 * update owns the switch: it stores the prior camera type in previous and puts it back when
 * casting stops or the level changes. It sets optedOut if the player changes view mid-cast, so the
 * view is not forced again until that cast ends. position returns null unless previous is set, so
 * it acts only while update's override holds.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.skill.HakkeroBeam;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Switches to a rear shoulder view while the Hakkero is being used, restoring the previous view afterwards. */
public final class HakkeroShoulderCamera {
   private static final int START_TICKS = 10, TRANSITION_TICKS = 32;
   private static CameraType previous;
   private static Object world;
   private static boolean optedOut;

   public static void update() {
      Minecraft mc = Minecraft.getInstance();
      boolean casting = mc.player != null && mc.getCameraEntity() == mc.player
            && HakkeroBeam.active(mc.player)
            && HakkeroBeam.visualAge(mc.player, 0) >= START_TICKS;
      if (world != mc.level) {
         restore();
         world = mc.level;
         optedOut = false;
      }
      if (!casting) { restore(); optedOut = false; return; }
      // A non-null previous together with a different view means the player switched away
      // themselves, so the override is dropped without restoring.
      if (previous != null && mc.options.getCameraType() != CameraType.THIRD_PERSON_BACK) {
         previous = null;
         optedOut = true;
      }
      if (previous != null || optedOut) return;
      previous = mc.options.getCameraType();
      mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
   }

   private static void restore() {
      Minecraft mc = Minecraft.getInstance();
      // Restores only when the view is still the forced one, so a view the player picked
      // afterwards is kept.
      if (previous != null && mc.options.getCameraType() == CameraType.THIRD_PERSON_BACK)
         mc.options.setCameraType(previous);
      previous = null;
   }

   /// Shoulder camera position, pulled in where blocks are in the way; null when the view is not overridden.
   public static Vec3 position(float delta) {
      Minecraft mc = Minecraft.getInstance();
      if (previous == null || mc.player == null || mc.getCameraEntity() != mc.player
            || !HakkeroBeam.active(mc.player) || HakkeroBeam.visualAge(mc.player, delta) < START_TICKS) return null;
      LocalPlayer p = mc.player;
      Vec3 eye = p.getEyePosition(delta);
      double yaw = Math.toRadians(p.getYRot(delta));
      // Horizontal vector perpendicular to the yaw, ignoring pitch, used for the sideways shoulder
      // shift.
      Vec3 right = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw)),
            forward = p.getLookAngle();
      double t = Math.clamp((HakkeroBeam.visualAge(p, delta) - START_TICKS) / TRANSITION_TICKS, 0, 1);
      t = t * t * (3 - 2 * t);
      // The distance behind the eye goes from 0.12 to 2.8 when starting from first person and from
      // 4 to 2.8 otherwise, so both end at the same spot. t is smoothstepped over 32 ticks.
      Vec3 offset = forward.scale(-(previous == CameraType.FIRST_PERSON
                  ? .12 + 2.68 * t : 4 - 1.20 * t))
            .add(right.scale(.95 * t)).add(0, .25 * t, 0);
      double fraction = 1;
      // Casts the offset from the eight corners of a 0.24-block cube around the eye. The nearest
      // hit, minus 0.08 blocks and floored at 0, sets the fraction of the offset that is used.
      for (int i = 0; i < 8; i++) {
         Vec3 margin = new Vec3((i & 1) == 0 ? -.12 : .12, (i & 2) == 0 ? -.12 : .12,
               (i & 4) == 0 ? -.12 : .12);
         Vec3 start = eye.add(margin);
         BlockHitResult hit = mc.level.clip(new ClipContext(start, start.add(offset),
               ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, p));
         if (hit.getType() != HitResult.Type.MISS) fraction = Math.min(fraction,
               Math.max(0, (hit.getLocation().distanceTo(start) - .08) / offset.length()));
      }
      return eye.add(offset.scale(fraction));
   }
}
