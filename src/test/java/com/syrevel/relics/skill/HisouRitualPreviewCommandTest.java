/*
 * Checks the /sword command in three steps on one booted game, with the player 2000 blocks east of
 * spawn and facing +z. With the ALL permission set the command is unknown and spawns no ritual
 * sword. With GAMEMASTER but 40 blocks above the ground it replies that there is no ground. Back
 * on the ground it spawns exactly one ritual sword and one phantom, 11 blocks ahead and 3 up. The
 * test then removes both and restores the player's permissions.
 */
package com.syrevel.relics.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syrevel.relics.Overlay;
import com.syrevel.relics.entity.CelestialPhantomEntity;
import com.syrevel.relics.entity.HisouSwordRitualEntity;

import java.util.List;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** /sword stages the ritual preview on the ground 11 blocks ahead, for game masters only. */
class HisouRitualPreviewCommandTest {
    /** The chat lines (not overlays) the server has sent the player since a given packet count. */
    private static List<String> chatSince(ServerPlayer player, int from) {
        // Reads only the chat packets sent after index `from`, so callers first take the
        // sent-packet count and then run the command.
        return Overlay.chat(player, from).stream().map(Component::getString).toList();
    }

    @Test
    void swordNeedsGameMasterAndGroundThenStagesTheSwordAndPhantom() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var level = game.overworld();
        var commands = game.server().getCommands();
        var spawn = level.getRespawnData().pos();
        var permissions = player.permissions();
        // The box around the shifted spawn block is widened by 30, enough to hold a phantom 11
        // blocks ahead and 3 above.
        var area = new AABB(spawn).move(2000, 0, 0).inflate(30);

        // The .5 offsets centre the player on the block, and yaw 0 faces +z, which fixes where
        // "ahead" is.
        player.snapTo(spawn.getX() + 2000.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
        player.setPermissions(LevelBasedPermissionSet.ALL);
        // Counting the packets before the command means only its own reply is compared.
        int before = player.connection.sentPackets().size();
        commands.performPrefixedCommand(player.createCommandSourceStack(), "/sword");
        assertEquals(List.of("Unknown command"), chatSince(player, before), "a plain player may not run it");
        assertEquals(List.of(), level.getEntitiesOfClass(HisouSwordRitualEntity.class, area));

        player.setPermissions(LevelBasedPermissionSet.GAMEMASTER);
        player.snapTo(spawn.getX() + 2000.5, spawn.getY() + 40, spawn.getZ() + 0.5, 0, 0); // ground 40 below: out of reach
        before = player.connection.sentPackets().size();
        commands.performPrefixedCommand(player.createCommandSourceStack(), "/sword");
        assertEquals(List.of("No ground below to stage the sword ritual on"), chatSince(player, before));

        // This run's chat is not checked, so no packet count is taken before it.
        player.snapTo(spawn.getX() + 2000.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
        commands.performPrefixedCommand(player.createCommandSourceStack(), "/sword");
        var swords = level.getEntitiesOfClass(HisouSwordRitualEntity.class, area);
        var phantoms = level.getEntitiesOfClass(CelestialPhantomEntity.class, area);
        assertEquals(1, swords.size());
        assertEquals(1, phantoms.size());
        // Yaw 0 faces +z: the phantom stands 11 blocks ahead, 3 above the ground.
        assertEquals(spawn.getZ() + 11.5, phantoms.getFirst().getZ(), 1e-6);
        assertEquals(spawn.getY() + 3, phantoms.getFirst().getY(), 1e-6);

        // Discarding the spawned entities and restoring the permissions saved earlier keeps this
        // run from leaking into later checks.
        swords.forEach(s -> s.discard());
        phantoms.forEach(p -> p.discard());
        player.setPermissions(permissions);
        assertEquals(List.of(), game.failures());
    }
}
