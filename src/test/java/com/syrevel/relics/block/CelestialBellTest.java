/*
 * Covers both behaviours of the celestial bell. A bell placed in the overworld only swings and
 * sends the echo line to the overlay. The bell above a prepared temple's centre in the realm
 * instead starts the ritual. The test builds a temple from an altar key, moves the player two
 * blocks south of its bell facing it, and rings twice to show that the second ring only echoes. It
 * then ticks up to the ritual's summon tick, checks the boss appears on exactly the next tick with
 * eight cloud crystals bound to it, and tears the battle down.
 */
package com.syrevel.relics.block;

import com.syrevel.relics.Keys;
import com.syrevel.relics.Overlay;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.entity.CelestialPhantomEntity;
import com.syrevel.relics.entity.CloudCrystalEntity;
import com.syrevel.relics.worldgen.CelestialBellRitual;
import com.syrevel.relics.worldgen.CelestialRealm;
import com.syrevel.relics.worldgen.CelestialTempleBattle;
import com.syrevel.relics.worldgen.CelestialTempleState;

import java.util.List;
import java.util.stream.StreamSupport;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class CelestialBellTest {
    /** The use key with the crosshair on the bell ahead, looking down at it from two blocks off. */
    private static void ring(StandInLauncher game) {
        game.tick(); // the client sees the bell under its crosshair
        Keys.click(1);
    }

    @Test
    void ringingTheTempleBellStartsTheRitualThatSummonsTheBossOnce() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var server = game.server();
        var overworld = game.overworld();
        var realm = server.getLevel(CelestialRealm.WORLD);

        // Outside the realm a bell only swings and echoes.
        var spawn = overworld.getRespawnData().pos();
        // A spot near spawn and far from the altar used later, so this bell stands outside any
        // temple.
        var plain = spawn.offset(-6, 0, 6);
        overworld.setBlock(plain, SkyAltarBlocks.CELESTIAL_BELL.defaultBlockState(), 3);
        // Two and a half blocks south of the block corner puts the player two blocks south of the
        // bell's middle; yaw 180 faces north toward it and pitch 30 looks down, as ring expects.
        player.snapTo(plain.getX() + 0.5, plain.getY(), plain.getZ() + 2.5, 180.0F, 30.0F);
        // The packet count is taken before ringing, so Overlay.since reads only what this ring
        // sent.
        int sent = player.connection.sentPackets().size();
        long before = overworld.getGameTime();
        ring(game);
        var swung = (CelestialBellBlockEntity) overworld.getBlockEntity(plain);
        // ringTime is compared with the game time read before ringing, so only a swing caused by
        // this ring passes.
        assertTrue(swung.ringTime > before, "the bell swings");
        assertEquals(List.of("The bell's ring echoes, but nothing answers"), Overlay.since(player, sent));

        // A temple opened from an altar, built in the realm.
        var altar = spawn.offset(-600, 0, 600);
        // The temple is tracked under this string key built from the overworld and the altar
        // position; the boss id is derived from the same key later.
        String key = CelestialRealm.key(overworld, altar);
        CelestialRealm.prepare(overworld, altar);
        // The temple is built over several ticks; readiness is polled for at most 400 ticks, and
        // the loop simply ends if it never becomes ready.
        for (int i = 0; i < 400 && !CelestialTempleState.get(server).entries().get(key).ready(); i++) game.tick();
        var temple = CelestialTempleState.get(server).entries().get(key);
        var bell = temple.center().above();
        // Arrives two blocks south of the bell, facing north and looking down at it the way ring
        // expects.
        player.teleport(new TeleportTransition(realm, Vec3.atBottomCenterOf(bell.offset(0, 0, 2)), Vec3.ZERO, 180.0F, 30.0F, TeleportTransition.DO_NOTHING));
        for (int i = 0; i < 100 && game.client().screen != null; i++) game.tick(); // the realm's loading screen

        // Counted afresh here and not again, so the second overlay check below covers both rings
        // that follow.
        sent = player.connection.sentPackets().size();
        ring(game);
        assertEquals(List.of(), Overlay.since(player, sent), "the temple accepts the ring");
        // A ritualTicks of 1 shows the ring started the ritual and exactly one ritual tick has run
        // since.
        assertEquals(1, CelestialTempleState.get(server).entries().get(key).ritualTicks(), "the ritual's first tick ran");
        for (int i = 0; i < 10; i++) game.tick();
        ring(game);
        // One line in all: the first ring sent nothing and the second sent only its echo.
        assertEquals(List.of("The bell's ring echoes, but nothing answers"), Overlay.since(player, sent), "a used bell only echoes");

        var bossId = CelestialBellRitual.bossId(key);
        // Ticks from the ritual's current count up to one short of SUMMON_TICK, e.g. at 11 with a
        // summon tick of 40 it ticks 29 times, so the null check and the single tick after pin the
        // summon to one tick.
        for (int i = CelestialTempleState.get(server).entries().get(key).ritualTicks(); i < CelestialBellRitual.SUMMON_TICK; i++) game.tick();
        assertNull(realm.getEntity(bossId));
        game.tick();
        var boss = assertInstanceOf(CelestialPhantomEntity.class, realm.getEntity(bossId), "the ritual summons the temple's boss");
        // Compared exactly with the point center derives from the temple centre.
        assertEquals(CelestialBellRitual.center(temple.center()), boss.position());
        assertTrue(boss.getEntranceTicks() < CelestialPhantomEntity.ENTRANCE_DURATION, "it plays its entrance");
        // Crystals are counted over the whole realm by their bond to this boss id, not by distance
        // from it.
        long crystals = StreamSupport.stream(realm.getAllEntities().spliterator(), false)
                .filter(e -> e instanceof CloudCrystalEntity crystal && crystal.belongsTo(bossId)).count();
        assertEquals(8, crystals, "eight cloud crystals bound to the boss");
        assertEquals(List.of(), game.failures());

        // Ends the battle and removes the temple's entities, clears the overworld bell, and sends
        // the player back to spawn.
        CelestialTempleBattle.cleanup(server, temple, key);
        overworld.setBlock(plain, Blocks.AIR.defaultBlockState(), 3);
        player.teleport(new TeleportTransition(overworld, Vec3.atBottomCenterOf(spawn), Vec3.ZERO, 0.0F, 0.0F, TeleportTransition.DO_NOTHING));
    }
}
