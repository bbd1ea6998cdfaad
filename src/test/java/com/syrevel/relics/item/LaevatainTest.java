/*
 * Tests that a second Laevatain swing, made right after a fully charged one, still hurts a target
 * inside its hurt cooldown. The same target then rejects an ordinary damage source. The player is
 * placed facing a still, 100-health zombie, waits out a full swing, and presses the attack key
 * twice. In the finally block the zombie is discarded and the held sword removed.
 */
package com.syrevel.relics.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.Keys;

import java.util.List;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class LaevatainTest {
    @Test
    void aLaevatainSwingLandsInsideTheTargetsHurtCooldown() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var level = game.overworld();
        var spawn = level.getRespawnData().pos();
        // Yaw 0 faces +Z, and the half-block offsets centre the player on a block far along X from
        // spawn.
        player.snapTo(spawn.getX() + 3000.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F); // facing +Z
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.LAEVATAIN));
        // No AI keeps the zombie still under the crosshair. Raising its max health to 100 keeps it
        // alive through both swings, so health changes can be read.
        var zombie = EntityType.ZOMBIE.create(level, EntitySpawnReason.COMMAND);
        zombie.setNoAi(true);
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        zombie.setHealth(100.0F);
        // The zombie stands 1.5 blocks straight ahead on +Z, inside melee reach of where the
        // player looks.
        zombie.snapTo(player.getX(), player.getY(), player.getZ() + 1.5);
        level.addFreshEntity(zombie);
        try {
            for (int i = 0; i < 20; i++) game.tick(); // a full swing
            Keys.click(0); // the attack key on the zombie under the crosshair
            float afterFull = zombie.getHealth();
            // Below 82 from 100 means the full swing took more than 18 health.
            assertTrue(afterFull < 82.0F, "a full swing deals about 21: " + afterFull);
            // Pressed at once, with the attack barely recharged, so this hit falls inside the hurt
            // cooldown the first hit started.
            Keys.click(0);
            assertTrue(zombie.getHealth() < afterFull, "the weak next swing lands, though far below the last hit");
            // A 1-damage lightning hit in that same cooldown must be refused, which hurtServer
            // reports by returning false.
            assertFalse(zombie.hurtServer(level, level.damageSources().lightningBolt(), 1.0F), "a plain hit that soon does not");
            assertEquals(List.of(), game.failures());
        } finally {
            zombie.discard();
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }
}
