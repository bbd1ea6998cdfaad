package com.syrevel.relics.skill;

import com.syrevel.relics.Overlay;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.client.KeyMapping;
import org.junit.jupiter.api.Test;

class GodPunishmentSkillTest {
    /** R on the client: its payload goes out at the end of the client tick, the server acts on the next. */
    private static void pressR(StandInLauncher game) {
        KeyMapping.click(InputConstants.Type.KEYSYM, InputConstants.KEY_R);
        game.tick();
        game.tick();
    }

    @Test
    void theRKeyStartsTheSkillOnceThenWaitsOutItsCooldown() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        int before = player.connection.sentPackets().size();
        pressR(game);
        assertFalse(GodPunishmentSkill.canUse(player));
        pressR(game);
        List<String> overlay = Overlay.since(player, before);
        assertEquals(List.of("§6§l神罚·雷霆", "§7神能冷却中"), overlay);
        for (int i = 0; i < 397; i++) game.tick();
        assertTrue(GodPunishmentSkill.canUse(player));
        assertEquals(List.of(), game.failures());
    }
}
