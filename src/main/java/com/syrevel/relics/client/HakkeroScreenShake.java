/*
 * Tilts the camera pose with layered sine waves while the local player's beam is active, then
 * fades the tilt out over five ticks once the beam stops. apply keeps the last active time and
 * strength in static fields and resets them when the client level object changes. Everything is
 * scaled by the damage tilt setting, and a separate decaying kick plays for ten ticks after the
 * charge ends.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.skill.HakkeroBeam;
import com.syrevel.relics.skill.HakkeroCastRules;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;

/** Camera shake while the local player's Hakkero beam is active, fading out after it ends. */
public final class HakkeroScreenShake {
   private static Object world;
   private static double lastActive = Double.NEGATIVE_INFINITY, lastStrength;

   /**
    * Smoothstep on t clamped to [0, 1]: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with zero slope at
    * both ends.
    */
   private static double smooth(double t) {
      t = Math.clamp(t, 0, 1);
      return t * t * (3 - 2 * t);
   }

   public static void apply(PoseStack pose, float delta) {
      Minecraft mc = Minecraft.getInstance();
      // A level change clears the fade state, so a beam from the previous level leaves no decaying
      // shake behind.
      if (world != mc.level) {
         world = mc.level;
         lastActive = Double.NEGATIVE_INFINITY;
         lastStrength = 0;
      }
      if (mc.level == null || mc.player == null || mc.getCameraEntity() != mc.player) return;
      double now = mc.level.getGameTime() + delta, ignition = -1, strength;
      if (HakkeroBeam.active(mc.player)) {
         double age = HakkeroBeam.visualAge(mc.player, delta);
         ignition = age - HakkeroCastRules.VISUAL_CHARGE_TICKS;
         // Ramps in over the first 6 ticks of age, rises from 0.72 to 1 across the charge, then
         // settles to 0.2 of that within 6 ticks after it. For example, at age 3 smooth(0.5) gives
         // the first factor 0.5.
         strength = smooth(age / 6) * (.72 + .28 * smooth(age / HakkeroCastRules.VISUAL_CHARGE_TICKS)) * (1 - .8 * smooth((age - HakkeroCastRules.VISUAL_CHARGE_TICKS) / 6));
         lastActive = now;
         lastStrength = strength;
      } else {
         // lastActive starts at negative infinity, so with no earlier beam the fade term clamps to
         // 1 and strength comes out 0.
         strength = lastStrength * (1 - smooth((now - lastActive) / 5));
      }
      double setting = mc.options.damageTiltStrength().get();
      strength *= 3 * setting;
      if (strength <= 0) return;
      double time = now;
      pose.mulPose(Axis.XP.rotationDegrees((float) ((Math.sin(time * 1.73) * .150
            + Math.sin(time * 2.61) * .045) * strength)));
      pose.mulPose(Axis.YP.rotationDegrees((float) ((Math.sin(time * 1.37 + .8) * .100
            + Math.sin(time * 2.19) * .030) * strength)));
      pose.mulPose(Axis.ZP.rotationDegrees((float) (Math.sin(time * 1.91 + 1.4) * .080 * strength)));
      // ignition stays -1 while the beam is inactive, so the kick runs only during the 10 ticks
      // after the charge ends.
      if (ignition >= 0 && ignition < 10) {
         double kick = 1.875 * (1 - smooth(ignition / 10)) * setting;
         pose.mulPose(Axis.XP.rotationDegrees((float) (2.4 * Math.cos(ignition * 1.45) * kick)));
         pose.mulPose(Axis.YP.rotationDegrees((float) (.9 * Math.sin(ignition * 1.80 + .5) * kick)));
         pose.mulPose(Axis.ZP.rotationDegrees((float) (1.1 * Math.cos(ignition * 1.65) * kick)));
      }
   }
}
