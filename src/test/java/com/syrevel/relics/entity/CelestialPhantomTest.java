/*
 * Follows one celestial boss from its spawn egg to its removal. It covers the release during which
 * the boss takes no damage, the themed bar payload and boss-event packets sent to the player, the
 * advancement on its defeat and the experience it drops. Packets are read from the player's sent
 * list past the count taken before the egg is used. The bar's uuid links the payload to the
 * boss-event packets.
 */
package com.syrevel.relics.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.Keys;
import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.CelestialBossPresentation;
import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.network.CelestialBossBarPayload;
import com.syrevel.relics.worldgen.CelestialRealm;

import java.util.List;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class CelestialPhantomTest {
    @Test
    void theReleasedBossIsTrackedByItsBarTakesDamageAfterItsReleaseAndItsDefeatIsAwarded() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var realm = game.server().getLevel(CelestialRealm.WORLD);
        // Block 4000, 99, 4000 is the one under the player's position of 4000.5, 100, 4000.5.
        realm.setBlock(new BlockPos(4000, 99, 4000), Blocks.STONE.defaultBlockState(), 3); // the realm is void: a floor to stand on
        player.teleport(new TeleportTransition(realm, new Vec3(4000.5, 100, 4000.5), Vec3.ZERO, 0.0F, 0.0F, TeleportTransition.DO_NOTHING));
        var egg = new ItemStack(ModItems.CELESTIAL_PHANTOM_SPAWN_EGG);
        player.setItemInHand(InteractionHand.MAIN_HAND, egg);
        var packets = player.connection.sentPackets();
        int sent = packets.size();

        Keys.click(1); // the use key, with nothing under the crosshair
        // The egg's single item is used up by hatching the boss.
        assertTrue(egg.isEmpty());
        // getFirst throws if no boss stands within 20 blocks, so a failed hatch ends the test
        // here.
        var boss = realm.getEntitiesOfClass(CelestialPhantomEntity.class, new AABB(player.blockPosition()).inflate(20)).getFirst();
        // The boss appears 14 blocks above the player's 100, centred over the same block.
        assertEquals(new Vec3(4000.5, 114, 4000.5), boss.position());
        assertEquals(800.0F, boss.getMaxHealth());
        assertEquals(12.0, boss.getAttributeValue(Attributes.ARMOR));
        assertTrue(boss.isReleasing());
        game.tick();
        // Bar payloads sent since the egg was used; exactly one is expected after one tick.
        var tracked = packets.subList(sent, packets.size()).stream()
                .filter(p -> p instanceof ClientboundCustomPayloadPacket c && c.payload() instanceof CelestialBossBarPayload)
                .map(p -> (CelestialBossBarPayload) ((ClientboundCustomPayloadPacket) p).payload()).toList();
        assertEquals(1, tracked.size());
        assertTrue(tracked.getFirst().tracked(), "the player who sees the boss is told its bar is themed");
        var bar = tracked.getFirst().uuid();
        var saved = new TagValueOutput();
        // Saving and loading the same entity checks that the release state is written and read
        // back.
        boss.saveWithoutId(saved);
        boss.load(saved.asInput());
        assertTrue(boss.isReleasing(), "a boss saved and loaded mid-release is still released");

        // Lightning strikes it here; CelestialSwordRitualTest kills it by a melee hit.
        var lightning = realm.damageSources().lightningBolt();
        assertFalse(boss.hurtServer(realm, lightning, 10.0F));
        assertEquals(800.0F, boss.getHealth(), "the boss cannot be hurt while it is released");
        // Ticks at most 200 until the release ends; the next checks expect it to have ended.
        for (int i = 0; i < 200 && boss.isReleasing(); i++) game.tick();
        assertFalse(boss.hurtServer(realm, realm.damageSources().onFire(), 10.0F));
        assertEquals(800.0F, boss.getHealth(), "nor by fire");
        assertTrue(boss.hurtServer(realm, lightning, 10.0F));
        float health = boss.getHealth();
        assertTrue(health < 800.0F && health > 790.0F, "a 10-point strike lowers its health, less its armour: " + health);
        game.tick();
        // Boss-event packets for this bar only, from the egg onward; the first is its ADD and the
        // last carries the health after the strike.
        List<ClientboundBossEventPacket> shown = packets.subList(sent, packets.size()).stream()
                .filter(p -> p instanceof ClientboundBossEventPacket b && b.id().equals(bar))
                .map(p -> (ClientboundBossEventPacket) p).toList();
        assertEquals(ClientboundBossEventPacket.Operation.ADD, shown.getFirst().operation(), "the bar shows once the release is over");
        assertEquals(1.0F, shown.getFirst().progress());
        // After the strike, progress is health over the 800 maximum, within 1e-6.
        assertEquals(health / 800.0F, shown.getLast().progress(), 1e-6F, "the bar follows its health");
        assertTrue(CelestialBossPresentation.hasVisibleBoss(), "the client's boss overlay holds the celestial bar");

        // At 1 health, after 20 ticks, a single 10-point strike kills it.
        boss.setHealth(1.0F);
        for (int i = 0; i < 20; i++) game.tick();
        assertTrue(boss.hurtServer(realm, realm.damageSources().lightningBolt(), 10.0F));
        assertTrue(boss.isDeadOrDying());
        var victory = game.server().getAdvancements().get(SyrevelRelics.id("against_the_sky"));
        assertTrue(player.getAdvancements().getOrStartProgress(victory).isDone(), "the player in the hall is awarded the defeat");
        game.tick();
        // The whole packet list is searched here, so the last packet for the bar must be its
        // REMOVE.
        assertEquals(ClientboundBossEventPacket.Operation.REMOVE, ((ClientboundBossEventPacket) packets.stream()
                .filter(p -> p instanceof ClientboundBossEventPacket b && b.id().equals(bar)).toList().getLast()).operation());
        assertFalse(CelestialBossPresentation.hasVisibleBoss(), "and the client's overlay drops it");
        // Waits at most DEATH_DURATION ticks for the body to be removed.
        for (int i = 0; i < CelestialPhantomEntity.DEATH_DURATION && !boss.isRemoved(); i++) game.tick();
        assertTrue(boss.isRemoved(), "the death animation ends by removing the body");
        var orbs = realm.getEntitiesOfClass(ExperienceOrb.class, boss.getBoundingBox().inflate(8));
        // Orbs within 8 blocks of the boss's last box must add up to 200000 experience.
        assertEquals(200000, orbs.stream().mapToInt(ExperienceOrb::getValue).sum());
        assertEquals(List.of(), game.failures());

        orbs.forEach(ExperienceOrb::discard);
        var overworld = game.overworld();
        player.teleport(new TeleportTransition(overworld, Vec3.atBottomCenterOf(overworld.getRespawnData().pos()), Vec3.ZERO, 0.0F, 0.0F, TeleportTransition.DO_NOTHING));
    }
}
