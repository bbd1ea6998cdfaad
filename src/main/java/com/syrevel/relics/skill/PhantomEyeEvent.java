/*
 * Spawns custom phantoms near players who have a timed effect, but only during overworld night.
 * Two persistent attachments are kept for each player, and both survive death: the effect's
 * expiry, measured on the overworld clock, and the game time of the next spawn round. A server
 * tick handler first checks night, difficulty and the spawn game rules. For each eligible player
 * whose round is due, it restarts the round timer and, under open sky, makes a few chance rolls.
 * Each roll that succeeds calls spawn, which places one weighted-random variant around and above
 * the player and targets it at them.
 */
package com.syrevel.relics.skill;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.entity.B2PhantomEntity;
import com.syrevel.relics.entity.ChargingPhantomEntity;
import com.syrevel.relics.entity.ModEntities;
import com.syrevel.relics.entity.StrayPhantomEntity;
import com.mojang.serialization.Codec;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.level.gamerules.GameRules;

public final class PhantomEyeEvent {
	private static final AttachmentType<Long> UNTIL = AttachmentRegistry.create(SyrevelRelics.id("phantom_eye_until"), b -> b.persistent(Codec.LONG).copyOnDeath());
	private static final AttachmentType<Long> NEXT = AttachmentRegistry.create(SyrevelRelics.id("phantom_eye_next_attempt"), b -> b.persistent(Codec.LONG).copyOnDeath());

	private PhantomEyeEvent() {}

	public static boolean active(ServerPlayer player) { return PhantomEyeRules.active(player.level().getServer().overworld().getOverworldClockTime(), player.getAttachedOrElse(UNTIL, 0L)); }
	/**
	 * Starting the round timer here makes the first spawn round wait one full interval after
	 * activation.
	 */
	public static void activate(ServerPlayer player) { ServerLevel world = player.level().getServer().overworld(); player.setAttached(UNTIL, PhantomEyeRules.expiresAt(world.getOverworldClockTime())); player.setAttached(NEXT, world.getGameTime() + PhantomEyeRules.ATTEMPT_INTERVAL); }

	public static void initialize() {
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			ServerLevel world = server.overworld();
			long time = world.getOverworldClockTime();
			if (!PhantomEyeRules.night(time) || world.getDifficulty() == Difficulty.PEACEFUL || !world.getGameRules().get(GameRules.SPAWN_MOBS) || !world.getGameRules().get(GameRules.SPAWN_MONSTERS) || !world.getGameRules().get(GameRules.SPAWN_PHANTOMS)) return;
			for (ServerPlayer player : world.players()) {
				// With no NEXT attachment the default 0 makes the round due at once.
				if (!active(player) || !player.isAlive() || player.isSpectator() || player.isCreative() || world.getGameTime() < player.getAttachedOrElse(NEXT, 0L)) continue;
				// The timer restarts before the sky check, so a player under cover still waits
				// another 1000 ticks before the next round.
				player.setAttached(NEXT, world.getGameTime() + PhantomEyeRules.ATTEMPT_INTERVAL);
				if (!world.canSeeSky(player.blockPosition())) continue;
				for (int attempt = 0; attempt < PhantomEyeRules.ATTEMPTS_PER_ROUND; attempt++) {
					if (world.getRandom().nextFloat() >= PhantomEyeRules.SPAWN_CHANCE) continue;
					// The cap is counted again before each spawn: if eight of these variants are
					// already within 96 blocks, the rest of the round is skipped.
					if (world.getEntitiesOfClass(Phantom.class, player.getBoundingBox().inflate(96), e -> e instanceof StrayPhantomEntity || e instanceof B2PhantomEntity || e instanceof ChargingPhantomEntity).size() >= 8) break;
					spawn(world, player);
				}
			}
		});
	}

	private static void spawn(ServerLevel world, ServerPlayer player) {
		// The roll falls in 0–109. Rolls 0–49 give a stray, 50–89 a B2 and 90–109 a charging
		// phantom.
		EntityType<? extends Phantom> type = switch (PhantomEyeRules.variant(world.getRandom().nextInt(PhantomEyeRules.TOTAL_WEIGHT))) {
			case 0 -> ModEntities.STRAY_PHANTOM;
			case 1 -> ModEntities.B2_PHANTOM;
			default -> ModEntities.CHARGING_PHANTOM;
		};
		for (int attempt = 0; attempt < 8; attempt++) {
			double angle = world.getRandom().nextDouble() * Math.PI * 2.0;
			// The horizontal distance is 24 to 40 blocks, and the height below is 12 to 24 blocks
			// above the player.
			double distance = 24 + world.getRandom().nextInt(17);
			double x = player.getX() + Math.cos(angle) * distance;
			double z = player.getZ() + Math.sin(angle) * distance;
			double y = player.getY() + 12.0 + world.getRandom().nextInt(13);
			BlockPos pos = BlockPos.containing(x, y, z);
			// A spot is rejected unless it has 5 blocks of headroom under the build limit, a
			// loaded chunk, a place inside the border and open sky.
			if (y + 5.0 > world.getMaxY()
				|| !world.hasChunkAt(pos) || !world.getWorldBorder().isWithinBounds(pos) || !world.canSeeSky(pos)) continue;
			Phantom phantom = type.create(world, EntitySpawnReason.EVENT);
			// If creation fails, the whole spawn is abandoned rather than retried.
			if (phantom == null) return;
			phantom.snapTo(x, y, z, world.getRandom().nextFloat() * 360.0F, 0.0F);
			// The box widened by 0.2 and stretched 3 blocks upward must be clear of blocks and
			// entities.
			if (!world.noCollision(phantom, phantom.getBoundingBox().inflate(0.2).expandTowards(0.0, 3.0, 0.0))
				|| !world.noBorderCollision(phantom, phantom.getBoundingBox())) {
				phantom.discard();
				continue;
			}
			phantom.finalizeSpawn(world, world.getCurrentDifficultyAt(pos), EntitySpawnReason.EVENT, null);
			phantom.setTarget(player);
			// Success or not, the method returns, so each call adds at most one phantom.
			if (!world.addFreshEntity(phantom)) phantom.discard();
			return;
		}
	}
}
