/*
 * Registers a gamemaster-only sword command that stages a ritual preview in front of the caller.
 * It finds the floor at a point eleven blocks along the player's horizontal facing. It then builds
 * a ritual sword that travels from the player's hand to a spot above that floor, and a phantom
 * three blocks over the floor that faces back at the player and is tied to the sword by UUID. The
 * sword is spawned first, and if the phantom then fails to spawn, the sword is discarded.
 */
package com.syrevel.relics.entity;

import com.syrevel.relics.item.ModTools;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Preview command for the sword ritual. The scene is staged on the ground
 * eleven blocks in front of the player.
 */
public final class HisouRitualPreviewCommand {
	private HisouRitualPreviewCommand() {
	}

	public static void register() {
		CommandRegistrationCallback.EVENT.register((dispatcher, buildContext, selection) ->
				dispatcher.register(Commands.literal("sword")
						.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
						.executes(context -> {
							CommandSourceStack source = context.getSource();
							ServerPlayer player = source.getPlayerOrException();
							ServerLevel world = player.level();
							float yaw = player.getYRot();
							// Pitch is fixed at 0, so the offset is horizontal and only the yaw
							// matters.
							Vec3 forward = Vec3.directionFromRotation(0F, yaw);
							Vec3 column = player.position().add(forward.scale(11.0));
							// The ray runs from 6 blocks above to 15 below that column against
							// collision shapes and ignores fluids, so floor outside that 21-block
							// span is not found.
							BlockHitResult floor = world.clip(new ClipContext(column.add(0D, 6D, 0D), column.add(0D, -15D, 0D),
									ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
							if (floor.getType() != HitResult.Type.BLOCK || floor.isInside()) {
								source.sendFailure(net.minecraft.network.chat.Component.translatable(
										"commands.syrevel-relics.sword.no_ground"));
								return 0;
							}
							Vec3 corpse = floor.getLocation().add(0D, 3.0, 0D);
							HisouSwordRitualEntity sword = new HisouSwordRitualEntity(ModEntities.HISOU_RITUAL_SWORD, world);
							sword.preparePreview(ModTools.ORIGIN_GOLDEN_SWORD.getDefaultInstance(),
									CelestialSwordReward.handPosition(player),
									corpse.add(0D, HisouSwordRitualEntity.LIFT, 0D));
							CelestialPhantomEntity phantom = new CelestialPhantomEntity(ModEntities.CELESTIAL_PHANTOM, world);
							phantom.snapTo(corpse, yaw + 180F, 0F);
							phantom.prepareSwordPreview(sword.getUUID());
							if (!world.addFreshEntity(sword)) {
								return 0;
							}
							if (!world.addFreshEntity(phantom)) {
								sword.discard();
								return 0;
							}
							player.sendSystemMessage(net.minecraft.network.chat.Component.literal("播放中......"));
							return 1;
						})));
	}

}
