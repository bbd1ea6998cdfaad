/*
 * Drives the mod's Jade and JEI plug-ins through those mods' own entry points. The Jade test
 * spawns the celestial phantom in the realm and ticks once so it places its hit parts. It then
 * aims the player at part 9 and checks that the client picks that part while Jade's ray trace
 * reports the boss itself. The JEI test reads the information page kept for the Hisou Sword and
 * compares its two lines as plain text.
 */
package com.syrevel.relics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.syrevel.relics.entity.CelestialPhantomEntity;
import com.syrevel.relics.entity.CelestialPhantomPartEntity;
import com.syrevel.relics.entity.ModEntities;
import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.worldgen.CelestialRealm;

import java.util.List;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import snownee.jade.api.EntityAccessor;
import snownee.jade.overlay.RayTracing;

/** The mod's Jade and JEI plug-ins as those mods use them. */
class CompatPluginTest {
    @Test
    void jadeShowsTheBossForAPartUnderTheCrosshair() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var realm = game.server().getLevel(CelestialRealm.WORLD);
        // A fixed point in the realm, ten blocks north of where the boss is placed.
        player.teleport(new TeleportTransition(realm, new Vec3(7000.5, 100, 4000.5), Vec3.ZERO, 0.0F, 0.0F, TeleportTransition.DO_NOTHING));
        var boss = new CelestialPhantomEntity(ModEntities.CELESTIAL_PHANTOM, realm);
        try {
            boss.snapTo(7000.5, 101, 4010.5, 180.0F, 0.0F); // facing the player
            realm.addFreshEntity(boss);
            game.tick(); // the boss places its parts
            var part = boss.getHitParts().get(9); // the body's front part, toward the player
            var aim = part.getBoundingBox().getCenter();
            // Stands 1.5 blocks north of the part's near face with the eyes level with its centre;
            // yaw 0 faces +Z, toward the part.
            player.snapTo(aim.x, aim.y - player.getEyeHeight(), part.getBoundingBox().minZ - 1.5, 0.0F, 0.0F); // looking at it
            game.tick(); // the client picks the part under the crosshair, and Jade traces it in the frame

            // The cast throws if the client picked a block or nothing at all.
            var picked = ((EntityHitResult) game.client().hitResult).getEntity();
            assertInstanceOf(CelestialPhantomPartEntity.class, picked);
            // getTarget holds what Jade traced during the last frame.
            var shown = assertInstanceOf(EntityAccessor.class, RayTracing.INSTANCE.getTarget());
            assertInstanceOf(CelestialPhantomEntity.class, shown.getEntity(), "Jade shows the boss, not its part");
            // A matching id shows it is this very boss and not another entity of its type.
            assertEquals(boss.getId(), shown.getEntity().getId());
            assertEquals(List.of(), game.failures());
        } finally {
            boss.discard();
            game.tick(); // the player stops seeing the boss here, not in the next test
            var overworld = game.overworld();
            // Returns the player from the realm to the overworld spawn.
            player.teleport(new TeleportTransition(overworld, Vec3.atBottomCenterOf(overworld.getRespawnData().pos()), Vec3.ZERO, 0.0F, 0.0F, TeleportTransition.DO_NOTHING));
        }
    }

    @Test
    void jeiKeepsAnInformationPageOnObtainingTheHisouSword() {
        // A separate game is booted just to read the ingredient info registered with JEI for this
        // item.
        List<Component> page = StandInLauncher.boot(false).jeiRecipes().ingredientInfo().get(ModItems.HISOU_SWORD);
        // Compared as plain strings, so styling on the components plays no part.
        assertEquals(List.of("Defeat the Celestial Phantom with the killing blow from an Origin Golden Sword: the sword is taken up in a ritual and comes back down as the Hisou Sword.",
                "You must deal more than 80% of the damage the boss took, more than 80% of yours with that sword, and still hold it in your main hand."),
                page.stream().map(Component::getString).toList(), "its lines are the mod's keys, read from its language file");
    }
}
