package com.syrevel.relics.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The charging phantom's lancer reaches farther mounted. */
class PhantomRiderCombatTest {
    @Test
    void theLancerOnAChargingPhantomReachesTwoBlocksFartherThanOnFoot() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var level = game.overworld();
        var spawn = level.getRespawnData().pos();
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 180.0F, 0.0F);
        var phantom = new ChargingPhantomEntity(ModEntities.CHARGING_PHANTOM, level);
        phantom.setNoAi(true); // it hovers where it is put; only its rider acts
        phantom.snapTo(spawn.getX() + 0.5, spawn.getY() + 10, spawn.getZ() + 8.5, 0.0F, 0.0F);
        level.addFreshEntity(phantom);
        game.tick();
        var lancer = assertInstanceOf(Zombie.class, phantom.getFirstPassenger());
        // The lancer's eyes level with the player's body, 5.7 blocks from its box grown by the hit
        // margin: beyond the spear's reach of 3 blocks on foot, and of 3 + 2 mounted.
        phantom.snapTo(phantom.getX(), phantom.getY() - (lancer.getEyeY() - player.getY(0.65)), spawn.getZ() + 6.8, 180.0F, 0.0F);
        try {
            for (int i = 0; i < 30; i++) game.tick();
            assertEquals(player.getMaxHealth(), player.getHealth(), "out of the mounted reach");
            phantom.snapTo(phantom.getX(), phantom.getY(), spawn.getZ() + 4.8, 180.0F, 0.0F);
            for (int i = 0; i < 5; i++) game.tick();
            assertTrue(player.getHealth() < player.getMaxHealth(), "3.7 blocks off, beyond the reach on foot, the mounted lancer's spear hits");
            assertEquals(lancer, player.getLastHurtByMob());
            assertEquals(List.of(), game.failures());
        } finally {
            lancer.discard();
            phantom.discard();
            player.setHealth(player.getMaxHealth());
            player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
            player.setDeltaMovement(Vec3.ZERO);
        }
    }
}
