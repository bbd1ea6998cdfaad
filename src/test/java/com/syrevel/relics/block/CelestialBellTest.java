package com.syrevel.relics.block;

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
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class CelestialBellTest {
    private static InteractionResult ring(ServerLevel level, BlockPos bell, ServerPlayer player) {
        var hit = new BlockHitResult(Vec3.atCenterOf(bell), Direction.SOUTH, bell, false);
        return level.getBlockState(bell).useWithoutItem(level, player, hit);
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
        var plain = spawn.offset(-6, 0, 6);
        overworld.setBlock(plain, SkyAltarBlocks.CELESTIAL_BELL.defaultBlockState(), 3);
        player.snapTo(plain.getX() + 0.5, plain.getY(), plain.getZ() + 2.5, 180.0F, 0.0F);
        int sent = player.connection.sentPackets().size();
        assertEquals(InteractionResult.SUCCESS, ring(overworld, plain, player));
        var swung = (CelestialBellBlockEntity) overworld.getBlockEntity(plain);
        assertEquals(overworld.getGameTime(), swung.ringTime);
        assertEquals(List.of("The bell's ring echoes, but nothing answers"), Overlay.since(player, sent));

        // A temple opened from an altar, built in the realm.
        var altar = spawn.offset(-600, 0, 600);
        String key = CelestialRealm.key(overworld, altar);
        CelestialRealm.prepare(overworld, altar);
        for (int i = 0; i < 400 && !CelestialTempleState.get(server).entries().get(key).ready(); i++) game.tick();
        var temple = CelestialTempleState.get(server).entries().get(key);
        var bell = temple.center().above();
        player.teleport(new TeleportTransition(realm, Vec3.atBottomCenterOf(bell.offset(0, 0, 3)), Vec3.ZERO, 180.0F, 0.0F, TeleportTransition.DO_NOTHING));

        sent = player.connection.sentPackets().size();
        assertEquals(InteractionResult.SUCCESS, ring(realm, bell, player));
        assertEquals(List.of(), Overlay.since(player, sent), "the temple accepts the ring");
        assertEquals(0, CelestialTempleState.get(server).entries().get(key).ritualTicks());
        for (int i = 0; i < 10; i++) game.tick();
        assertEquals(InteractionResult.SUCCESS, ring(realm, bell, player));
        assertEquals(List.of("The bell's ring echoes, but nothing answers"), Overlay.since(player, sent), "a used bell only echoes");

        var bossId = CelestialBellRitual.bossId(key);
        for (int i = 10; i < CelestialBellRitual.SUMMON_TICK; i++) game.tick();
        assertNull(realm.getEntity(bossId));
        game.tick();
        var boss = assertInstanceOf(CelestialPhantomEntity.class, realm.getEntity(bossId), "the ritual summons the temple's boss");
        assertEquals(CelestialBellRitual.center(temple.center()), boss.position());
        assertTrue(boss.getEntranceTicks() < CelestialPhantomEntity.ENTRANCE_DURATION, "it plays its entrance");
        long crystals = StreamSupport.stream(realm.getAllEntities().spliterator(), false)
                .filter(e -> e instanceof CloudCrystalEntity crystal && crystal.belongsTo(bossId)).count();
        assertEquals(8, crystals, "eight cloud crystals bound to the boss");
        assertEquals(List.of(), game.failures());

        CelestialTempleBattle.cleanup(server, temple, key);
        overworld.setBlock(plain, Blocks.AIR.defaultBlockState(), 3);
        player.teleport(new TeleportTransition(overworld, Vec3.atBottomCenterOf(spawn), Vec3.ZERO, 0.0F, 0.0F, TeleportTransition.DO_NOTHING));
    }
}
