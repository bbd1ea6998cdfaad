/*
 * Turns daystar orbs and meteor bullets into light sources. For an orb, collectOrb adds a core
 * light and, once launched, a second light on the ground below it. Both switch to wider radii and
 * quartic falloff once burst age is reached. The brightness helpers shape each light over the
 * orb's visual age, and meteors get one small light that dims as their fade grows.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.entity.SanaeBulletEntity;
import com.syrevel.relics.entity.SanaeDaystarEntity;
import com.syrevel.relics.skill.SanaeDaystarRules;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

final class SanaeDaystarLighting {
    static final double COLLECTION_DISTANCE = 88.0;

    private static final double CORE_RADIUS = 38.0;
    private static final double GROUND_RADIUS = 56.0;
    private static final double FLASH_CORE_RADIUS = 46.0;
    private static final double FLASH_GROUND_RADIUS = 64.0;
    private static final double METEOR_RADIUS = 7.0;

    private SanaeDaystarLighting() {}

    static void collectOrb(List<BroomLightSources.Source> sources, SanaeDaystarEntity orb) {
        boolean launched = orb.launched();
        double age = orb.visualAge(0.0F);
        // Burst is reached only when the orb is launched and its visual age has reached burstAt.
        boolean burst = launched && age >= SanaeDaystarRules.burstAt();
        BroomLightField.Falloff core = burst ? BroomLightField.Falloff.QUARTIC : BroomLightField.Falloff.QUADRATIC;
        Vec3 source = orb.position();
        // Before launch the core light sits above the caster's head at the charge height; if the
        // caster can't be found, the orb position is used.
        if (!launched && orb.level().getEntity(orb.casterId()) instanceof LivingEntity caster) {
            source = SanaeDaystarEntity.head(caster).add(0.0, SanaeDaystarRules.chargeHeight(age), 0.0);
        }
        // Passes the orb id with index 0 for the core, and the ground light uses index 1.
        BroomLightSources.add(sources, orb.getId(), 0, source, coreBrightness(launched, age),
                BroomLightSources.Kind.DAYSTAR, burst ? FLASH_CORE_RADIUS : CORE_RADIUS, core);
        // The ground light waits until 6 ticks of age, which matches the (age − 6) ramp in
        // groundBrightness.
        if (!launched || age <= 6.0) return;

        Vec3 ground = SanaeDaystarEntity.groundBelow(orb.level(), source);
        // With no ground found below the source, only the core light is added.
        if (ground == null) return;
        BroomLightSources.add(sources, orb.getId(), 1, ground.add(0.0, 0.85, 0.0),
                groundBrightness(age, source.distanceTo(ground)), BroomLightSources.Kind.DAYSTAR,
                burst ? FLASH_GROUND_RADIUS : GROUND_RADIUS, core);
    }

    static void collectMeteor(List<BroomLightSources.Source> sources, SanaeBulletEntity meteor) {
        BroomLightSources.add(sources, meteor.getId(), 0, meteor.position(), meteorBrightness(meteor.visualFade(1.0F)),
                BroomLightSources.Kind.METEOR, METEOR_RADIUS, BroomLightField.Falloff.QUADRATIC);
    }

    static double coreBrightness(boolean launched, double age) {
        // While charging, brightness is 15 scaled by the charge curve for this age.
        if (!launched) return 15.0 * SanaeDaystarRules.charge(age);
        if (age < SanaeDaystarRules.burstAt()) {
            // In flight before the burst, the core dims from 15 by up to 3 as age/24 advances.
            return 15.0 - 3.0 * SanaeDaystarRules.smooth(age / 24.0);
        }
        return 15.0 * burstLight(age);
    }

    static double groundBrightness(double age, double distance) {
        if (age < SanaeDaystarRules.burstAt()) {
            return 12.5 * SanaeDaystarRules.smooth((age - 6.0) / 18.0);
        }
        double since = age - SanaeDaystarRules.burstAt();
        double afterimage = 12.5 * (1.0 - SanaeDaystarRules.smooth(since / 18.0));
        // Beyond the wave radius only the fading afterimage applies. Inside it, a flash is timed
        // from when the wave front reached this distance, and the larger of the two wins.
        if (distance > SanaeDaystarRules.WAVE_RADIUS) return afterimage;
        double front = since - SanaeDaystarRules.waveArrival(distance);
        double flash = 15.0 * SanaeDaystarRules.smooth(front + 0.4) * (1.0 - SanaeDaystarRules.smooth(front / 16.0));
        return Math.max(afterimage, flash);
    }

    static double meteorBrightness(double fade) {
        return 12.0 * (1.0 - SanaeDaystarRules.smooth(fade / 0.55));
    }

    private static double burstLight(double age) {
        // Shifts the start of the fade to 4 ticks after burstAt and spreads it over 19 ticks.
        double since = age - SanaeDaystarRules.burstAt() - 4.0;
        return 1.0 - SanaeDaystarRules.smooth(since / 19.0);
    }
}
