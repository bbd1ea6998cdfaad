/*
 * Drives client-side sounds and shockwave terrain sampling for daystar orbs. Entity load and
 * unload events keep an identity map of per-orb Flight state, which is cleared on disconnect. The
 * end-of-tick handler walks that map: it starts the charge sound once, starts the hover loop and
 * records guided shots after launch, and samples terrain around the burst under a shared column
 * budget. terrain and shot expose this state, and Hover reads shot back to lower its volume on
 * recoil.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.entity.SanaeDaystarEntity;
import com.syrevel.relics.skill.SanaeDaystarRules;
import com.syrevel.relics.sound.DivinitySounds;

import java.util.IdentityHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public final class SanaeDaystarPresentation {
    private static final int PREPARE_TICKS = 14;
    private static final int COLUMNS_PER_STAR = 512;
    /**
     * 512 × 9 / 4 = 1152 columns per tick, so two stars get a full 512 share each and a third gets
     * the remaining 128.
     */
    private static final int COLUMNS_PER_TICK = COLUMNS_PER_STAR * 9 / 4;
    /**
     * Keyed by identity so each entity instance has its own state; entries leave on unload, and
     * tick skips removed orbs until then.
     */
    private static final Map<SanaeDaystarEntity, Flight> FLIGHTS = new IdentityHashMap<>();

    private static final class Flight {
        SanaeDaystarShockwave.Terrain terrain;
        boolean chargeChecked;
        boolean hoverStarted;
        /**
         * −1 means no guided shot has been seen yet; shotTick is the game tick the latest shot
         * counts as fired.
         */
        int lastGuided = -1;
        long shotTick;
    }

    public record Shot(int index, double age) {}

    private SanaeDaystarPresentation() {}

    public static void initialize() {
        ClientEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (entity instanceof SanaeDaystarEntity orb) FLIGHTS.put(orb, new Flight());
        });
        ClientEntityEvents.ENTITY_UNLOAD.register((entity, world) -> {
            if (entity instanceof SanaeDaystarEntity orb) FLIGHTS.remove(orb);
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> FLIGHTS.clear());
        ClientTickEvents.END_CLIENT_TICK.register(SanaeDaystarPresentation::tick);
    }

    public static SanaeDaystarShockwave.Terrain terrain(SanaeDaystarEntity orb) {
        Flight flight = FLIGHTS.get(orb);
        return flight == null ? null : flight.terrain;
    }

    public static Shot shot(SanaeDaystarEntity orb, float partial) {
        Flight flight = FLIGHTS.get(orb);
        if (flight == null || flight.lastGuided < 0) return null;
        double age = orb.level().getGameTime() - flight.shotTick + partial;
        // A shot is reported only during the 3 ticks after shotTick, which is the window Hover
        // uses for recoil.
        return age < 3.0 ? new Shot(flight.lastGuided, age) : null;
    }

    private static void tick(Minecraft client) {
        if (client.level != null && client.player != null) {
        // Terrain sampling is shared across all stars within a per-tick column budget.
        int budget = COLUMNS_PER_TICK;
        for (Map.Entry<SanaeDaystarEntity, Flight> entry : FLIGHTS.entrySet()) {
            SanaeDaystarEntity orb = entry.getKey();
            Flight flight = entry.getValue();
            // Skips orbs from another level and orbs with a negative caster id.
            if (orb.isRemoved() || orb.level() != client.level || orb.casterId() < 0) continue;
            double age = orb.visualAge(0.0F);
            // The charge check runs once per Flight, so an orb first seen already launched or aged
            // 8 or more never plays the charge sound.
            if (!flight.chargeChecked) {
                flight.chargeChecked = true;
                if (!orb.launched() && age < 8.0) {
                    client.getSoundManager().play(new Charge(orb));
                }
            }
            if (orb.launched() && age >= 24.0) {
                // Hover starts once, only within 70 blocks of the player (4900 = 70²) and while
                // more than 9 ticks remain before the burst.
                if (!flight.hoverStarted && age < SanaeDaystarRules.burstAt() - 9
                        && client.player.distanceToSqr(orb) < 4900.0) {
                    flight.hoverStarted = true;
                    client.getSoundManager().play(new Hover(orb));
                }
                int guided = orb.lastGuided();
                if (guided >= 0 && guided != flight.lastGuided) {
                    // If the first guided index seen is over 6 ticks old, shotTick is backdated 7
                    // ticks, so shot() returns null rather than replaying recoil for a stale shot.
                    boolean resumed = flight.lastGuided < 0
                            && age - SanaeDaystarRules.guidedAt(guided) > 6.0;
                    flight.lastGuided = guided;
                    long now = orb.level().getGameTime();
                    flight.shotTick = resumed ? now - 7L : now;
                }
            }
            // Samples from 14 ticks before the burst until the wave ends. What sample reports is
            // taken from the shared budget, and once that budget reaches zero, later orbs get
            // nothing this tick.
            if (orb.launched() && budget > 0 && age >= SanaeDaystarRules.burstAt() - PREPARE_TICKS
                    && age < SanaeDaystarRules.burstAt() + SanaeDaystarRules.WAVE_TICKS) {
                // The terrain is centred on the orb's position when sampling first begins and is
                // reused after that.
                if (flight.terrain == null) flight.terrain = new SanaeDaystarShockwave.Terrain(orb.position());
                budget -= flight.terrain.sample(client.level, Math.min(budget, COLUMNS_PER_STAR));
            }
        }}
    }
    private abstract static class OrbSound extends AbstractTickableSoundInstance {
        final SanaeDaystarEntity orb;

        OrbSound(SanaeDaystarEntity orb, SoundEvent sound) {
            super(sound, SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
            this.orb = orb;
            updatePosition();
        }

        final void updatePosition() {
            x = orb.getX();
            y = orb.getY();
            z = orb.getZ();
        }
    }

    private static final class Charge extends OrbSound {
        private int release;

        Charge(SanaeDaystarEntity orb) {
            super(orb, DivinitySounds.SANAE_DAYSTAR_CHARGE);
            volume = 0.9F;
        }

        @Override
        public void tick() {
            // Stops immediately if the client has switched levels.
            if (orb.level() != Minecraft.getInstance().level) stop();
            else if (orb.isRemoved() || orb.launched()) {
                // After launch or removal, volume steps 0.6, 0.3, 0 over three ticks, then the
                // sound stops.
                volume = 0.9F * (1.0F - ++release / 3.0F);
                if (release >= 3) stop();
            } else {
                updatePosition();
            }
        }
    }

    private static final class Hover extends OrbSound {
        Hover(SanaeDaystarEntity orb) {
            super(orb, DivinitySounds.SANAE_DAYSTAR_HOVER);
            looping = true;
            volume = 0.02F;
        }

        @Override
        public void tick() {
            double age = orb.visualAge(0.0F);
            double remaining = SanaeDaystarRules.burstAt() - age;
            // Stops once 2 or fewer ticks remain before the burst, or when the orb is gone or in
            // another level.
            if (orb.isRemoved() || orb.level() != Minecraft.getInstance().level
                    || remaining <= 2.0) {
                stop();
                return;
            }
            Shot shot = SanaeDaystarPresentation.shot(orb, 0.0F);
            // A shot from the last 3 ticks lowers volume by up to 24%, scaled by guidedRecoil of
            // the shot's age.
            double recoil = shot == null ? 1.0 : 1.0 - 0.24 * SanaeDaystarRules.guidedRecoil(shot.age());
            // Shaped by smooth over 9 ticks after age 24 and over 9 ticks before the stop point,
            // with a floor of 0.001.
            volume = Math.max(0.001F, (float) (0.4 * recoil * SanaeDaystarRules.smooth((age - 24.0) / 9.0)
                    * SanaeDaystarRules.smooth((remaining - 2.0) / 9.0)));
            updatePosition();
        }
    }
}
