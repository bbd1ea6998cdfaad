/*
 * Kills a zombie twice with the level's random seeded the same way, first with an empty off hand
 * and then with a fortune-3 broom there, and counts the rotten flesh each kill drops. The only
 * difference between the runs is the broom, so more flesh means its fortune acted as looting.
 */
package com.syrevel.relics.item;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.skill.BroomFortune;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** A held broom's fortune counts as looting: a zombie killed with it in hand drops more of its loot. */
class BroomLootingTest {
    private final StandInLauncher game = StandInLauncher.boot(false);

    /** The rotten flesh a zombie beside the player drops when the player's hit kills it, the level's random seeded alike. */
    private int rottenFleshFromKill() {
        var level = game.overworld();
        var player = game.player();
        var zombie = EntityType.ZOMBIE.create(level, EntitySpawnReason.MOB_SUMMONED);
        // The zombie stands 2 blocks ahead of the player, inside attack reach.
        zombie.snapTo(player.getX(), player.getY(), player.getZ() + 2, 0, 0);
        level.addFreshEntity(zombie);
        // A tenth of a point of health makes the single hit lethal.
        zombie.setHealth(0.1F);
        // Seeding right before the attack gives both kills the same random rolls for their drops.
        level.getRandom().setSeed(7L);
        // The attack goes straight to the server's handler, without using client input.
        player.connection.handleAttack(zombie);
        assertTrue(zombie.isDeadOrDying());
        int count = 0;
        // Counts rotten flesh in item entities within a block of the zombie's box and discards
        // every drop found there.
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, zombie.getBoundingBox().inflate(1.0))) {
            if (item.getItem().is(Items.ROTTEN_FLESH)) count += item.getItem().getCount();
            item.discard();
        }
        level.getEntitiesOfClass(ExperienceOrb.class, zombie.getBoundingBox().inflate(1.0)).forEach(ExperienceOrb::discard);
        zombie.discard();
        return count;
    }

    @Test
    void aZombieKilledWithAFortuneBroomInHandDropsMore() {
        var player = game.player();
        var spawn = game.overworld().getRespawnData().pos();
        // 2600 blocks east of spawn keeps the kills away from the ground other tests use near
        // spawn.
        player.snapTo(spawn.getX() + 2600.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
        var broom = new ItemStack(ModItems.MAGIC_BROOM);
        BroomFortune.setLevel(broom, 3);
        try {
            int without = rottenFleshFromKill();
            player.setItemInHand(InteractionHand.OFF_HAND, broom);
            int with = rottenFleshFromKill();
            // The count must be strictly higher; an equal count fails, and the message shows both
            // numbers.
            assertTrue(with > without, with + " with the broom, " + without + " without");
        } finally {
            player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        }
    }
}
