/*
 * Shakes the camera from two sources. The first is a tremor driven by how long the local player
 * has been using the sword forward. The second is an ignition kick timed from the moment fired()
 * records for the local caster. fired() and clear() set the shared static caster and ignition time
 * that ignitionAge() reads. apply() moves the world camera pose and scales both effects by the
 * damage-tilt option; applyHand() adds a separate kick to the hand pose that the option does not
 * scale.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.skill.HisouScarletRules;
import com.syrevel.relics.skill.HisouSwordUse;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public final class HisouScarletScreenShake {
    /**
     * Entity id that triggered the last ignition; -1 means none.
     */
    private static int caster = -1;
    /**
     * Fractional game time of ignition; negative infinity until fired() runs.
     */
    private static double ignition = Double.NEGATIVE_INFINITY;

    static void fired(Minecraft minecraft, int entity) {
        caster = entity;
        ignition = minecraft.level.getGameTime()
                + minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
    }
    static void clear() { caster = -1; ignition = Double.NEGATIVE_INFINITY; }

    public static void apply(PoseStack pose, float partial) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Shake only applies when the camera is the local player itself.
        if (mc.level == null || player == null || mc.getCameraEntity() != player) return;
        // A damage-tilt setting of zero disables both the tremor and the kick.
        double setting = mc.options.damageTiltStrength().get();
        if (setting <= 0.0D) return;
        double now = mc.level.getGameTime() + partial;
        // The use-tick count is shifted back by 3. If the player is not using the sword forward,
        // -1 is passed to the rules.
        double age = HisouSwordUse.forward(player)
                ? player.getTicksUsingItem() + partial - 3.0F : -1.0D;
        double tremor = HisouScarletRules.shakeStrength(age) * setting;
        if (tremor > 0.0D) {
            pose.translate(Math.sin(now * 1.92D) * 0.026D * tremor,
                    Math.sin(now * 1.36D) * 0.021D * tremor, 0.0D);
            pose.mulPose(Axis.XP.rotationDegrees((float) ((1.9D * Math.sin(now * 1.07D)
                    + 0.54D * Math.cos(now * 1.91D)) * tremor)));
            pose.mulPose(Axis.YP.rotationDegrees((float) (1.45D * Math.sin(now * 0.94D + 0.7D) * tremor)));
            pose.mulPose(Axis.ZP.rotationDegrees((float) (1.15D * Math.cos(now * 1.38D) * tremor)));
        }
        double elapsed = ignitionAge(mc, partial);
        double kick = HisouScarletRules.ignitionStrength(elapsed) * setting;
        if (kick <= 0.0D) return;
        // The impact decays as exp(-0.54 × elapsed): 1 at ignition and about 0.5 after 1.28 ticks.
        // It drives the downward drop, the pull along z and the pitch jolt.
        double impact = Math.exp(-elapsed * 0.54D);
        pose.translate(0.048D * Math.sin(elapsed * 2.5D + 0.65D) * kick,
                -0.09D * impact * kick, -0.23D * impact * kick);
        pose.mulPose(Axis.XP.rotationDegrees((float) ((13.0D * impact
                + 2.3D * Math.cos(elapsed * 1.65D)) * kick)));
        pose.mulPose(Axis.YP.rotationDegrees((float) (2.7D * Math.sin(elapsed * 1.85D + 0.62D) * kick)));
        pose.mulPose(Axis.ZP.rotationDegrees((float) (4.8D * Math.cos(elapsed * 1.71D) * kick)));
    }

    static void applyHand(PoseStack pose) {
        Minecraft mc = Minecraft.getInstance();
        double elapsed = ignitionAge(mc, mc.getDeltaTracker().getGameTimeDeltaPartialTick(false));
        double kick = HisouScarletRules.ignitionStrength(elapsed);
        if (kick <= 0.0D) return;
        // Decays more slowly than the camera impact. At elapsed 0 the hand drops by 0.09 × kick,
        // moves 0.32 × kick along z and pitches -9° × kick.
        double snap = Math.exp(-elapsed * 0.42D);
        pose.translate(0.0D, -0.09D * snap * kick, 0.32D * snap * kick);
        pose.mulPose(Axis.XP.rotationDegrees((float) (-9.0D * snap * kick)));
    }

    private static double ignitionAge(Minecraft mc, float partial) {
        // Returns -1 for anyone but the recorded caster. The max(0, …) keeps a partial tick that
        // falls just before ignition from producing a negative age.
        if (mc.level == null || mc.player == null || mc.player.getId() != caster) return -1.0D;
        return Math.max(0.0D, mc.level.getGameTime() + partial - ignition);
    }

    private HisouScarletScreenShake() {}
}
