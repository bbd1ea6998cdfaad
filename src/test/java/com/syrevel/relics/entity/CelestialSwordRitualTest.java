/*
 * Kills a 1-health celestial boss with an attack-key hit from the Origin Golden Sword. It checks
 * that the sword leaves the hand for a single ritual entity holding it and that the boss's ritual
 * clock runs. The finally block removes the ritual entity, orbs and boss and returns the player to
 * the overworld whatever the outcome.
 */
package com.syrevel.relics.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.Keys;
import com.syrevel.relics.item.ModTools;
import com.syrevel.relics.worldgen.CelestialRealm;

import java.util.List;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Killing the celestial boss with an Origin Golden Sword swing takes the sword into the boss's sword ritual. */
class CelestialSwordRitualTest {
    @Test
    void aMeleeKillWithTheOriginGoldenSwordStartsTheSwordRitual() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var realm = game.server().getLevel(CelestialRealm.WORLD);
        // Block 5000, 99, 4000 lies under the player's 5000.5, 4000.5.
        realm.setBlock(new BlockPos(5000, 99, 4000), Blocks.STONE.defaultBlockState(), 3); // the realm is void: a floor to stand on
        // Yaw 0 leaves the player facing +Z, toward where the boss is placed two blocks on.
        player.teleport(new TeleportTransition(realm, new Vec3(5000.5, 100, 4000.5), Vec3.ZERO, 0.0F, 0.0F, TeleportTransition.DO_NOTHING));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModTools.ORIGIN_GOLDEN_SWORD));
        // Sixteen blocks around the player; the same box finds the ritual entity and, in cleanup,
        // the orbs.
        var area = new AABB(player.blockPosition()).inflate(16);
        CelestialPhantomEntity boss = null;
        try {
            for (int i = 0; i < 20; i++) game.tick(); // a full swing
            boss = new CelestialPhantomEntity(ModEntities.CELESTIAL_PHANTOM, realm);
            boss.snapTo(5000.5, 100.5, 4002.5, 180.0F, 0.0F); // its body level with the player's eyes
            realm.addFreshEntity(boss);
            // At 1 health any landed hit kills, so the check below shows the swing reached it.
            boss.setHealth(1.0F);
            Keys.click(0); // the attack key on the boss ahead
            assertTrue(boss.isDeadOrDying());
            assertTrue(player.getMainHandItem().isEmpty(), "the sword leaves the hand for the ritual");
            var swords = realm.getEntitiesOfClass(HisouSwordRitualEntity.class, area);
            assertEquals(1, swords.size());
            assertTrue(swords.getFirst().sword().is(ModTools.ORIGIN_GOLDEN_SWORD));
            // The clock must be 0 or more once the kill starts the ritual.
            assertTrue(boss.getRitualClock() >= 0);
            assertEquals(List.of(), game.failures());
        } finally {
            realm.getEntitiesOfClass(HisouSwordRitualEntity.class, area).forEach(HisouSwordRitualEntity::discard);
            realm.getEntitiesOfClass(ExperienceOrb.class, area).forEach(ExperienceOrb::discard);
            // boss stays null if the try fails before it is made, so it is discarded only when it
            // exists.
            if (boss != null) boss.discard();
            game.tick(); // the player stops seeing the boss here, not in the next test
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            player.setHealth(player.getMaxHealth());
            var overworld = game.overworld();
            player.teleport(new TeleportTransition(overworld, Vec3.atBottomCenterOf(overworld.getRespawnData().pos()), Vec3.ZERO, 0.0F, 0.0F, TeleportTransition.DO_NOTHING));
        }
    }
}
