/*
 * Plays a looping wind sound at each moving broom near the local player, and sends a dash input on
 * a fresh jump press while the player rides one. An end-of-tick client callback owns the shared
 * map of live sounds. It clears everything when no world or player exists, adds a Wind for each
 * newly seen moving broom, and drops entries whose broom changed world, was removed, went out of
 * range or whose sound stopped. Each Wind follows its broom and fades its volume and pitch with
 * speed on its own.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.entity.RideableBroomEntity;
import com.syrevel.relics.network.BroomInputPayload;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/** Continuous gameplay-speed windsong, moving with each broom in flight. */
public final class BroomFlightSounds {
    /**
     * Holds one sound per broom entity. An entry whose sound stopped is dropped here and recreated
     * on a later tick if the broom is still moving.
     */
    private static final Map<RideableBroomEntity, Wind> SOUNDS = new HashMap<>();
    /**
     * Jump key state from the previous tick, used to detect the press edge; reset when the player
     * leaves the world.
     */
    private static boolean jumpDown;

    public static void initialize() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.level == null || client.player == null) {
                SOUNDS.values().forEach(client.getSoundManager()::stop);
                SOUNDS.clear();
                jumpDown = false;
                return;
            }
            boolean jump = client.options.keyJump.isDown();
            // A fresh jump press while riding a broom sends input 9 to the server.
            if (client.screen == null && client.isWindowActive()
                    && jump && !jumpDown
                    && client.player.getVehicle() instanceof RideableBroomEntity) {
                ClientPlayNetworking.send(new BroomInputPayload(BroomInputPayload.DASH_BOOST));
            }
            // Updated even while a screen is open, so a key still held when the screen closes does
            // not fire a dash.
            jumpDown = jump;
            // Brooms are picked up within 40 blocks of the player's box but only dropped at 48
            // blocks, so a broom near the edge is not stopped and restarted every tick.
            for (RideableBroomEntity broom : client.level.getEntitiesOfClass(RideableBroomEntity.class,
                    client.player.getBoundingBox().inflate(40), entity -> entity.moving() && !entity.isRemoved())) {
                if (!SOUNDS.containsKey(broom)) {
                    Wind wind = new Wind(broom);
                    SOUNDS.put(broom, wind);
                    client.getSoundManager().play(wind);
                }
            }
            SOUNDS.entrySet().removeIf(entry -> {
                if (entry.getKey().level() != client.level || entry.getKey().isRemoved()
                        || entry.getValue().isStopped() || entry.getKey().distanceToSqr(client.player) >= 48 * 48) {
                    client.getSoundManager().stop(entry.getValue());
                    return true;
                }
                return false;
            });
        });
    }

    private static final class Wind extends AbstractTickableSoundInstance {
        private final RideableBroomEntity broom;

        Wind(RideableBroomEntity broom) {
            super(SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
            this.broom = broom;
            looping = true;
            delay = 0;
            volume = 0.01f;
            pitch = 0.85f;
            position();
        }

        private void position() {
            x = broom.getX();
            y = broom.getY() + 0.82;
            z = broom.getZ();
        }

        @Override
        public void tick() {
            if (broom.isRemoved() || broom.getPassengers().isEmpty()) {
                stop();
                return;
            }
            position();
            double speed = broom.getDeltaMovement().length();
            // For example, speed 0.5 gives a target of 0.2, and any speed at or below 0.1 gives 0.
            // Volume then closes 15% of the remaining gap each tick, and pitch rises from 0.80 by
            // 0.18 per unit of speed, capped at 1.35.
            float target = (float) Math.clamp((speed - 0.10) * 0.5, 0.0, 0.85);
            volume += (target - volume) * 0.15f;
            pitch = 0.80f + (float) Math.min(0.55, speed * 0.18);
            // A slow broom fades out and stops; from the starting 0.01 this takes five ticks (0.01
            // × 0.85^5 ≈ 0.0044).
            if (target == 0 && volume < 0.005f) {
                stop();
            }
        }
    }
}
