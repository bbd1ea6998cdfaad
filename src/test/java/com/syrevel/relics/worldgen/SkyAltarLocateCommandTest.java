package com.syrevel.relics.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.Overlay;
import com.syrevel.relics.block.SkyAltarBlocks;

import java.util.List;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import org.junit.jupiter.api.Test;

/** /locate structure for the sky altar (or the sky eye's tag) queues a search instead of blocking, and answers when it is done; other ids are the game's. */
class SkyAltarLocateCommandTest {
    private final StandInLauncher game = StandInLauncher.boot(false);

    /** Runs the command as the player and returns the chat lines it got, once a second one (the answer) came or time ran out. */
    private List<Component> locate(String structure) {
        var player = game.player();
        var sent = player.connection.sentPackets();
        int from = sent.size();
        game.server().getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/locate structure " + structure);
        List<Component> lines = List.of();
        for (int i = 0; i < 400; i++) {
            lines = Overlay.chat(player, from);
            if (lines.size() >= 2) break;
            game.tick();
        }
        return lines;
    }

    @Test
    void locatingTheSkyAltarSaysItIsSearchingThenWhereTheAltarIs() {
        var player = game.player();
        var level = game.overworld();
        var spawn = level.getRespawnData().pos();
        var permissions = player.permissions();
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        player.setPermissions(LevelBasedPermissionSet.GAMEMASTER);
        try {
            for (String structure : List.of("syrevel-relics:sky_altar", "#syrevel-relics:sky_eye_located")) {
                var lines = locate(structure);
                assertEquals(2, lines.size(), structure);
                assertEquals("Searching for a sky altar...", lines.getFirst().getString());
                var found = (TranslatableContents) lines.get(1).getContents();
                assertEquals("commands.locate.structure.success", found.getKey());
                var target = SkyAltarLocator.cachedTarget(level, player.blockPosition());
                assertTrue(level.getBlockState(target).is(SkyAltarBlocks.ALTAR));
                assertEquals("[" + target.getX() + ", " + target.getY() + ", " + target.getZ() + "]", ((Component) found.getArgs()[1]).getString());
            }
            assertEquals(List.of(), game.failures());
        } finally {
            player.setPermissions(permissions);
        }
    }

    /** Any other structure id is left to the game's /locate, which knows no such structure. */
    @Test
    void anotherStructureIdIsLeftToTheGamesLocate() {
        var player = game.player();
        var permissions = player.permissions();
        player.setPermissions(LevelBasedPermissionSet.GAMEMASTER);
        try {
            int from = player.connection.sentPackets().size();
            game.server().getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/locate structure syrevel-relics:no_such_structure");
            assertEquals(List.of("commands.locate.structure.invalid"), Overlay.chat(player, from).stream().map(Component::getString).toList());
            assertEquals(List.of(), game.failures());
        } finally {
            player.setPermissions(permissions);
        }
    }
}
