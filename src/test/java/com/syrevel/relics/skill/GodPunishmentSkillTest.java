package com.syrevel.relics.skill;

import com.syrevel.relics.Overlay;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.network.GodPunishmentPayload;

import java.util.List;

import net.fabricmc.fabric.impl.networking.PayloadChannels;
import net.fabricmc.loader.impl.StandInLauncher;
import org.junit.jupiter.api.Test;

class GodPunishmentSkillTest {
    @Test
    void theRKeyStartsTheSkillOnceThenWaitsOutItsCooldown() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        int before = player.connection.sentPackets().size();
        PayloadChannels.SERVERBOUND.send(new GodPunishmentPayload(), player);
        game.tick();
        assertFalse(GodPunishmentSkill.canUse(player));
        PayloadChannels.SERVERBOUND.send(new GodPunishmentPayload(), player);
        game.tick();
        List<String> overlay = Overlay.since(player, before);
        assertEquals(List.of("§6§l神罚·雷霆", "§7神能冷却中"), overlay);
        for (int i = 0; i < 398; i++) game.tick();
        assertTrue(GodPunishmentSkill.canUse(player));
        assertEquals(List.of(), game.failures());
    }
}
