/*
 * Presses R on the client to fire the god punishment skill and checks the server's results. A
 * zombie 10 blocks away dies with a lightning bolt on it in the skill's first tick, and one 200
 * blocks away is left untouched. A second press during the cooldown only brings the cooldown
 * message, and the skill can be used again after the wait. The test runs 4200 blocks from spawn,
 * and its finally block clears the bolts, drops and orbs around the kill and returns the player to
 * spawn.
 */
package com.syrevel.relics.skill;

import com.syrevel.relics.Overlay;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.client.KeyMapping;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import org.junit.jupiter.api.Test;

class GodPunishmentSkillTest {
    /** R on the client: its payload goes out at the end of the client tick, the server acts on the next. */
    private static void pressR(StandInLauncher game) {
        KeyMapping.click(InputConstants.Type.KEYSYM, InputConstants.KEY_R);
        game.tick();
        game.tick();
    }

    /**
     * The helper spawns a still, persistent zombie at the given spot so that only the skill acts
     * on it.
     */
    private static Zombie zombie(ServerLevel level, double x, double y, double z) {
        var zombie = EntityType.ZOMBIE.create(level, EntitySpawnReason.COMMAND);
        zombie.setNoAi(true);
        zombie.setPersistenceRequired(); // no despawning with the player over 128 blocks away
        zombie.snapTo(x, y, z);
        level.addFreshEntity(zombie);
        return zombie;
    }

    @Test
    void theRKeyStrikesTheMobsInRangeOnceThenWaitsOutItsCooldown() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var level = game.overworld();
        var spawn = level.getRespawnData().pos();
        // At 4200 blocks out, mobs left near spawn by other tests are far beyond the 128-block
        // strike range.
        player.snapTo(spawn.getX() + 4200.5, spawn.getY(), spawn.getZ() + 0.5);
        var near = zombie(level, player.getX(), player.getY(), player.getZ() + 10);
        var far = zombie(level, player.getX(), player.getY(), player.getZ() + 200); // beyond the 128 blocks around the player
        try {
            // The packet count is taken before the first press, so Overlay.since collects the
            // lines from both presses.
            int before = player.connection.sentPackets().size();
            pressR(game);
            // canUse is already false here because the server acted on the second tick inside
            // pressR.
            assertFalse(GodPunishmentSkill.canUse(player));
            // The skill's first tick: 30 + 85% of max health (a bolt alone does 5), and a bolt on each mob in range.
            game.tick();
            assertTrue(near.isDeadOrDying(), "health " + near.getHealth());
            assertFalse(level.getEntitiesOfClass(LightningBolt.class, near.getBoundingBox().inflate(1.0)).isEmpty());
            assertEquals(List.of(), level.getEntitiesOfClass(LightningBolt.class, far.getBoundingBox().inflate(3.0)));
            pressR(game);
            List<String> overlay = Overlay.since(player, before);
            // The first overlay line comes from the cast and the second from the press made during
            // the cooldown, and both are matched with their formatting codes.
            assertEquals(List.of("§6§l神罚·雷霆", "§7神能冷却中"), overlay);
            // Ticks since the first press add up to 2 + 1 + 2 + 396 = 401, by which point the
            // cooldown must have ended.
            for (int i = 0; i < 396; i++) game.tick();
            assertTrue(GodPunishmentSkill.canUse(player));
            assertTrue(far.isAlive());
            assertEquals(far.getMaxHealth(), far.getHealth());
            // No slowness on the far zombie shows that nothing from the strike reached it, not
            // even a side effect.
            assertNull(far.getEffect(MobEffects.SLOWNESS));
            assertEquals(List.of(), game.failures());
        } finally {
            // A 16-block box around the killed zombie catches its bolt, its dropped items and its
            // experience orbs.
            var around = near.getBoundingBox().inflate(16.0);
            level.getEntitiesOfClass(LightningBolt.class, around).forEach(Entity::discard);
            level.getEntitiesOfClass(ItemEntity.class, around).forEach(Entity::discard);
            level.getEntitiesOfClass(ExperienceOrb.class, around).forEach(Entity::discard);
            near.discard();
            far.discard();
            player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        }
    }
}
