/*
 * Drives the celestial boss into its second phase and follows the realm's sky, both as the time
 * read on the server and as the elapsed values sent to the player in sky payloads. A helper
 * filters the player's sent packets from a given index. The test moves that index forward before
 * each stage, so each read sees only that stage's packets.
 */
package com.syrevel.relics.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.network.CelestialSkyPayload;
import com.syrevel.relics.worldgen.CelestialRealm;
import com.syrevel.relics.worldgen.CelestialSkyCycle;

import java.util.List;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class CelestialNightSkyTest {
    /**
     * Returns the elapsed value of every sky payload sent at or after index from, in send order;
     * from must not exceed the list's size.
     */
    private static List<Integer> skies(ServerPlayer player, int from) {
        var sent = player.connection.sentPackets();
        return sent.subList(from, sent.size()).stream()
                .filter(p -> p instanceof ClientboundCustomPayloadPacket c && c.payload() instanceof CelestialSkyPayload)
                .map(p -> ((CelestialSkyPayload) ((ClientboundCustomPayloadPacket) p).payload()).elapsed()).toList();
    }

    @Test
    void theBossSecondPhaseTurnsTheRealmSkyToNightUntilItIsGone() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var realm = game.server().getLevel(CelestialRealm.WORLD);
        // The player's x of -4000.5 lies in block -4001, so this single block is the one under
        // their feet.
        realm.setBlock(new BlockPos(-4001, 99, 4000), Blocks.STONE.defaultBlockState(), 3); // the realm is void: a floor to stand on
        player.teleport(new TeleportTransition(realm, new Vec3(-4000.5, 100, 4000.5), Vec3.ZERO, 0.0F, 0.0F, TeleportTransition.DO_NOTHING));
        var boss = new CelestialPhantomEntity(ModEntities.CELESTIAL_PHANTOM, realm);
        boss.snapTo(-4000.5, 110, 4000.5, 0.0F, 0.0F);
        realm.addFreshEntity(boss);
        for (int i = 0; i < 5; i++) game.tick();
        assertEquals(6000, CelestialSkyCycle.time(realm), "noon while no cycle runs");

        // Below half health the boss enters its second phase and climbs into the night.
        boss.setHealth(399.0F);
        int sent = player.connection.sentPackets().size();
        // Up to 40 ticks for the payload whose elapsed value is 0, which marks the cycle's start.
        for (int i = 0; i < 40 && !skies(player, sent).contains(0); i++) game.tick();
        assertTrue(boss.secondPhase());
        var told = skies(player, sent);
        assertEquals(0, told.getLast(), "the player is told the cycle started");
        assertTrue(told.stream().allMatch(e -> e <= 0), "before it, only that none runs: " + told);
        sent = player.connection.sentPackets().size();
        assertEquals(6000, CelestialSkyCycle.time(realm));
        // From 6000 the time gains 6000 in the first 50 ticks and 6000 more in the next 60.
        for (int i = 0; i < 50; i++) game.tick();
        assertEquals(12000, CelestialSkyCycle.time(realm), "halfway to night");
        for (int i = 0; i < 60; i++) game.tick();
        assertEquals(18000, CelestialSkyCycle.time(realm), "night");
        told = skies(player, sent);
        // 110 ticks at one payload every 10 ticks give 11 payloads.
        assertEquals(11, told.size(), "kept in step every 10 ticks");
        assertTrue(told.getLast() >= 100 && told.getLast() <= 110);

        // Once the boss is gone the sky skips ahead to the return and comes back to noon.
        boss.discard();
        sent = player.connection.sentPackets().size();
        game.tick();
        // The first payload after the discard carries RETURN_START.
        assertEquals(CelestialSkyCycle.RETURN_START, skies(player, sent).getFirst());
        for (int i = 0; i < 50; i++) game.tick();
        // 50 ticks after the return starts the time reaches 24000, and 50 more bring it round to
        // 6000 again.
        assertEquals(24000, CelestialSkyCycle.time(realm));
        for (int i = 0; i < 50; i++) game.tick();
        assertEquals(6000, CelestialSkyCycle.time(realm));
        // -1 is the value told when no cycle runs, as the boss is gone.
        assertEquals(-1, skies(player, sent).getLast());
        assertEquals(List.of(), game.failures());

        player.setHealth(player.getMaxHealth());
        var overworld = game.overworld();
        player.teleport(new TeleportTransition(overworld, Vec3.atBottomCenterOf(overworld.getRespawnData().pos()), Vec3.ZERO, 0.0F, 0.0F, TeleportTransition.DO_NOTHING));
    }
}
