/*
 * Plays looping rumbles for up to three nearby ground-crack sound emitters on the client.
 * initialize hooks tick to the end of each client tick and clears everything on disconnect; tick
 * picks the nearest emitters, opens a Channel for each, and stops any channel that falls out of
 * the selection or finishes. A Channel owns two Rumble instances, the second started later, and
 * each Rumble sets its own volume from the emitter's start and end times.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.skill.HisouSlamRules;
import com.syrevel.relics.sound.DivinitySounds;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public final class HisouFissureSounds {
	private record Key(int owner, long seed) {
	}

	/**
	 * Channels keyed by owner and seed; entries are removed only after their sounds are stopped.
	 */
	private static final Map<Key, Channel> ACTIVE = new HashMap<>();
	private static ClientLevel world;

	public static void initialize() {
		ClientTickEvents.END_CLIENT_TICK.register(HisouFissureSounds::tick);
		ClientPlayConnectionEvents.DISCONNECT.register((handler, minecraft) -> clear(minecraft));
	}

	private static void clear(Minecraft minecraft) {
		ACTIVE.values().forEach(channel -> channel.stop(minecraft));
		ACTIVE.clear();
		world = null;
	}

	private static void tick(Minecraft minecraft) {
		// A changed or unloaded level stops every sound first, so no channel outlives its world.
		if (world != minecraft.level) {
			clear(minecraft);
			world = minecraft.level;
		}
		if (minecraft.level == null || minecraft.player == null) {
			return;
		}

		double now = minecraft.level.getGameTime();
		// Only emitters within 36 blocks, nearest first, capped at three.
		List<HisouGroundCracks.SoundEmitter> nearby = HisouGroundCracks.soundEmitters().stream()
				.filter(emitter -> emitter.center().distanceToSqr(minecraft.player.position()) < 36.0 * 36.0)
				.sorted(Comparator.comparingDouble(emitter -> emitter.center().distanceToSqr(minecraft.player.position())))
				.limit(3)
				.toList();
		Set<Key> selected = new HashSet<>();
		for (var emitter : nearby) {
			Key key = new Key(emitter.owner(), emitter.seed());
			var channel = ACTIVE.get(key);
			// New channels open only for emitters not yet ended and at least two game ticks old;
			// existing ones keep updating after the emitter ends so they can fade out.
			if (channel == null && emitter.ended() < 0.0 && now - emitter.started() >= 2.0) {
				channel = new Channel(minecraft, emitter);
				ACTIVE.put(key, channel);
			}
			if (channel != null) {
				channel.update(minecraft, emitter, now);
				selected.add(key);
			}
		}
		// Channels not selected this tick, or whose sounds have all stopped, are stopped and
		// dropped.
		ACTIVE.entrySet().removeIf(entry -> {
			if (selected.contains(entry.getKey()) && entry.getValue().playing()) {
				return false;
			}
			entry.getValue().stop(minecraft);
			return true;
		});
	}

	private static final class Channel {
		final Rumble added;
		Rumble original;

		Channel(Minecraft minecraft, HisouGroundCracks.SoundEmitter emitter) {
			added = new Rumble(minecraft.level, emitter, DivinitySounds.HISOU_FISSURE_LOOP, 2, 1.1F);
			minecraft.getSoundManager().play(added);
		}

		void update(Minecraft minecraft, HisouGroundCracks.SoundEmitter emitter, double now) {
			added.emitter = emitter;
			// The second loop starts once the emitter is eight ticks old and still running, at
			// most once per channel.
			if (original == null && emitter.ended() < 0.0 && now - emitter.started() >= 8.0) {
				original = new Rumble(
						minecraft.level,
						emitter,
						DivinitySounds.HISOU_FISSURE_ORIGINAL_LOOP,
						8,
						1.2F);
				minecraft.getSoundManager().play(original);
			}
			if (original != null) {
				original.emitter = emitter;
			}
		}

		boolean playing() {
			return !added.isStopped() || original != null && !original.isStopped();
		}

		void stop(Minecraft minecraft) {
			minecraft.getSoundManager().stop(added);
			if (original != null) {
				minecraft.getSoundManager().stop(original);
			}
		}
	}

	private static final class Rumble extends AbstractTickableSoundInstance {
		private final ClientLevel level;
		private final int enterTick;
		private final float gain;
		private HisouGroundCracks.SoundEmitter emitter;

		Rumble(ClientLevel level, HisouGroundCracks.SoundEmitter emitter, SoundEvent sound, int enterTick, float gain) {
			super(sound, SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
			this.enterTick = enterTick;
			this.gain = gain;
			this.level = level;
			this.emitter = emitter;
			this.looping = true;
			this.delay = 0;
			this.pitch = 1.0F;
			this.volume = 0.02F;
			// Position is read once here; tick changes only volume.
			this.x = emitter.center().x;
			this.y = emitter.center().y;
			this.z = emitter.center().z;
		}

		@Override
		public void tick() {
			if (level != Minecraft.getInstance().level) {
				stop();
				return;
			}
			double now = level.getGameTime();
			double age = now - emitter.started();
			// Fade stays 1 while the emitter runs, then follows HisouSlamRules.smooth of (now -
			// ended) / 10; at zero or below the sound stops itself.
			double fade = emitter.ended() < 0.0 ? 1.0
					: 1.0 - HisouSlamRules.smooth((now - emitter.ended()) / 10.0);
			if (fade <= 0.0) {
				stop();
				return;
			}
			// Volume rises from enterTick via smooth of (age - enterTick) / 4, scaled by gain and
			// fade.
			volume = (float) (gain * HisouSlamRules.smooth((age - enterTick) / 4.0) * fade);
		}
	}

	private HisouFissureSounds() {
	}
}
