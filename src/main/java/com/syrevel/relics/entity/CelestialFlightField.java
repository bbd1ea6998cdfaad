/*
 * Checks whether a server player in survival mode is within 128 blocks of a living celestial
 * phantom, and if so ends their flying and elytra gliding. It can also send the client an
 * abilities packet that forbids flight. The `suppress` method relies on `contains` as its test.
 */
package com.syrevel.relics.entity;

import net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;

/** Suppresses flight for survival players near a living celestial phantom. */
public final class CelestialFlightField {
    public static boolean contains(Player player) {
        // The box is inflated by 128 on each side, and 16_384 is 128 squared, so the filter
        // narrows the box to a sphere of radius 128.
        return player instanceof ServerPlayer serverPlayer
                && serverPlayer.gameMode.getGameModeForPlayer() == GameType.SURVIVAL
                && !serverPlayer.level().getEntitiesOfClass(CelestialPhantomEntity.class,
                        new AABB(serverPlayer.position(), serverPlayer.position()).inflate(128),
                        boss -> boss.isAlive() && boss.distanceToSqr(serverPlayer) <= 16_384).isEmpty();
    }

    /**
     * Does nothing outside the field.
     */
    public static void suppress(Player player) {
        if (!contains(player)) return;
        player.getAbilities().flying = false;
        player.stopFallFlying();
    }

    /** Tells the client it may not fly, without changing the server-side abilities. */
    public static void sendRestricted(ServerPlayer player) {
        Abilities abilities = new Abilities();
        // Carries over the player's other ability flags and speeds, so only the two flight flags
        // differ in the packet.
        abilities.apply(player.getAbilities().pack());
        abilities.flying = false;
        abilities.mayfly = false;
        player.connection.send(new ClientboundPlayerAbilitiesPacket(abilities));
    }
    private CelestialFlightField() {}
}
