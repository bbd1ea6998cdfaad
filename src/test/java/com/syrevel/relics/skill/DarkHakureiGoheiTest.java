package com.syrevel.relics.skill;

import com.syrevel.relics.Keys;
import com.syrevel.relics.Overlay;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.entity.CryingObsidianSpikeEntity;
import com.syrevel.relics.entity.SeekingSpikeEntity;
import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.worldgen.CelestialRealm;

import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.client.KeyMapping;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Using the dark gohei grows seeking spikes that home on a target; the G key's mode decides whether they are held until release. */
class DarkHakureiGoheiTest {
    private final StandInLauncher game = StandInLauncher.boot(false);
    private final ServerPlayer player = game.player();

    /** Presses G on the client until the spike mode is the wanted one. */
    private void spikeMode(String wanted) {
        for (int i = 0; i < 2; i++) {
            for (int t = 0; t < 6; t++) game.tick(); // past the toggle's debounce
            int before = player.connection.sentPackets().size();
            KeyMapping.click(InputConstants.Type.KEYSYM, InputConstants.KEY_G);
            game.tick(); // the client sends the key's payload at the end of its tick
            game.tick();
            var said = Overlay.since(player, before);
            if (said.equals(List.of("Spike mode: " + wanted))) return;
        }
        throw new AssertionError("spike mode never became " + wanted);
    }

    /** The use key pressed and held, not sneaking (so the gohei's own use runs); the server starts the use in the next tick. */
    private void pressUse() {
        KeyMapping.click(InputConstants.Type.MOUSE, 1);
        KeyMapping.set(InputConstants.Type.MOUSE, 1, true);
        game.tick();
    }

    /** The use key let go: the client sees it, and the server ends the use in the next tick. */
    private void letGoOfUse() {
        KeyMapping.set(InputConstants.Type.MOUSE, 1, false);
        game.tick();
        game.tick();
    }

    private List<SeekingSpikeEntity> spikes() {
        return game.overworld().getEntitiesOfClass(SeekingSpikeEntity.class, new AABB(player.blockPosition()).inflate(40));
    }

    /** Ticks until the zombie has taken the given number of spike hits (or 60 ticks pass); returns how many it took. */
    private long hitsUntil(Zombie zombie, long wanted) {
        for (int i = 0; i < 60 && spikeHits(zombie) < wanted; i++) game.tick();
        return spikeHits(zombie);
    }

    private static long spikeHits(Zombie zombie) {
        return zombie.getCombatTracker().entries().stream().filter(e -> e.source().is(SeekingSpikeEntity.DAMAGE)).count();
    }

    @Test
    void spikesAreHeldInChargedModeFlyAtOnceOtherwiseAndHomeOnTheTarget() {
        var level = game.overworld();
        var spawn = level.getRespawnData().pos();
        player.stopUsingItem();
        player.snapTo(spawn.getX() + 1200.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
        var gohei = new ItemStack(ModItems.DARK_HAKUREI_GOHEI);
        player.setItemInHand(InteractionHand.MAIN_HAND, gohei);
        player.giveExperiencePoints(200);
        var zombie = EntityType.ZOMBIE.create(level, EntitySpawnReason.MOB_SUMMONED);
        zombie.snapTo(player.getX() + 1.5, player.getY(), player.getZ() + 8, 0, 0); // off the view line, inside the 15° cone
        zombie.setNoAi(true); // it stands still, so only the spikes move
        level.addFreshEntity(zombie);

        try {
            // Continuous: each spike is launched as it forms.
            spikeMode("Continuous");
            pressUse();
            for (int i = 0; i < 6; i++) game.tick();
            assertFalse(spikes().isEmpty());
            assertTrue(spikes().stream().noneMatch(SeekingSpikeEntity::held));
            letGoOfUse();
            assertEquals(1, hitsUntil(zombie, 1), "a flying spike homes in on the zombie");
            zombie.setHealth(zombie.getMaxHealth());
            zombie.removeAllEffects();

            // Charged: spikes wait around the player until release.
            spikeMode("Charged");
            for (int i = 0; i < 20; i++) game.tick(); // past the zombie's hurt cooldown
            pressUse();
            for (int i = 0; i < 12; i++) game.tick();
            var held = spikes();
            assertEquals(2, held.size(), "one spike every 6 ticks");
            assertTrue(held.stream().allMatch(SeekingSpikeEntity::held));
            assertEquals(zombie.getMaxHealth(), zombie.getHealth(), "held spikes do not fly");

            letGoOfUse();
            assertTrue(held.stream().noneMatch(SeekingSpikeEntity::held));
            // Where each spike waited is random, so whether it reaches the zombie is too: each one
            // leaves the orbit, flying off or striking something.
            var from = held.stream().map(SeekingSpikeEntity::position).toList();
            for (int i = 0; i < 5; i++) game.tick();
            for (int i = 0; i < held.size(); i++) {
                assertTrue(held.get(i).isRemoved() || held.get(i).position().distanceTo(from.get(i)) > 1.5, "a released spike flies");
            }

            spikeMode("Continuous"); // the mode every player starts in
            assertEquals(List.of(), game.failures());
        } finally {
            letGoOfUse();
            spikes().forEach(SeekingSpikeEntity::discard);
            zombie.discard();
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }

    /** Sneak and the use key with the gohei held, as a player presses them; answers the experience points it cost. */
    private int sneakUse(ItemStack gohei) {
        player.setItemInHand(InteractionHand.MAIN_HAND, gohei);
        player.giveExperiencePoints(200);
        int before = player.totalExperience;
        Keys.sneak(true);
        Keys.click(1);
        Keys.sneak(false);
        return before - player.totalExperience;
    }

    @Test
    void sneakingUseRaisesWeepingSpikesThatHurtAZombieAhead() {
        var level = game.overworld();
        var spawn = level.getRespawnData().pos();
        player.snapTo(spawn.getX() + 1300.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0); // facing +Z, over the ground
        var zombie = EntityType.ZOMBIE.create(level, EntitySpawnReason.MOB_SUMMONED);
        zombie.snapTo(player.getX(), player.getY(), player.getZ() + 6, 0, 0);
        zombie.setNoAi(true);
        level.addFreshEntity(zombie);
        var gohei = new ItemStack(ModItems.DARK_HAKUREI_GOHEI);

        // Held until its upkeep takes its point, so no upkeep falls due during the cast.
        player.setItemInHand(InteractionHand.MAIN_HAND, gohei);
        player.giveExperiencePoints(200);
        for (int xp = player.totalExperience, i = 0; i < 60 && player.totalExperience == xp; i++) game.tick();
        assertEquals(10, sneakUse(gohei), "the spirit paid 20 half points");
        assertTrue(player.getCooldowns().isOnCooldown(gohei));
        for (int i = 0; i < 40; i++) game.tick();
        assertTrue(zombie.getCombatTracker().entries().stream().anyMatch(e -> e.source().is(CryingObsidianSpikeEntity.DAMAGE)), "the spikes hurt the zombie");

        zombie.discard();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(List.of(), game.failures());
    }

    @Test
    void withNoGroundAheadTheSneakingUseCostsNothing() {
        var realm = game.server().getLevel(CelestialRealm.WORLD); // void below: nothing for a spike to rise from
        player.teleport(new TeleportTransition(realm, new Vec3(7000.5, 100, 4000.5), Vec3.ZERO, 0.0F, -90.0F, TeleportTransition.DO_NOTHING));
        game.tick();
        var gohei = new ItemStack(ModItems.DARK_HAKUREI_GOHEI);

        assertEquals(0, sneakUse(gohei), 1, "no spirit paid (the held gohei's upkeep may take a point)");
        assertFalse(player.getCooldowns().isOnCooldown(gohei));
        assertTrue(realm.getEntitiesOfClass(CryingObsidianSpikeEntity.class, new AABB(player.blockPosition()).inflate(20)).isEmpty());

        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        var overworld = game.overworld();
        player.teleport(new TeleportTransition(overworld, Vec3.atBottomCenterOf(overworld.getRespawnData().pos()), Vec3.ZERO, 0.0F, 0.0F, TeleportTransition.DO_NOTHING));
        assertEquals(List.of(), game.failures());
    }
}
