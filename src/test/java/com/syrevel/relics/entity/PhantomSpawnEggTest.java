/*
 * Hatches the three event phantoms from their spawn eggs with the use key and checks each one's
 * health and rider. The charging phantom carries a zombie or husk lancer with a Sharpness IV
 * diamond spear, and the stray phantom a skeleton or stray archer with an enchanted bow and
 * chestplate. The B2 phantom carries a no-AI creeper tagged as its bomb. A helper aims the player
 * at a ground block and returns the phantom found just above it.
 */
package com.syrevel.relics.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.Keys;
import com.syrevel.relics.item.ModItems;

import java.util.List;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.entity.monster.Creeper;
import org.junit.jupiter.api.Test;

class PhantomSpawnEggTest {
    /** The use key with the egg, the crosshair on the ground block two blocks ahead: the phantom hatches on top of it. */
    private static Phantom hatch(ServerPlayer player, Item egg, BlockPos ground) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(egg));
        // Pitch down to the ground block's top centre, 2 blocks ahead and an eye height below: a
        // standing eye height of 1.62 gives atan2(1.62, 2), about 39 degrees.
        float down = (float) Math.toDegrees(Math.atan2(player.getEyeHeight(Pose.STANDING), 2.0));
        // Standing at ground.z - 1.5, the player is exactly 2 blocks short of the ground block's
        // centre at ground.z + 0.5.
        player.snapTo(ground.getX() + 0.5, ground.getY() + 1, ground.getZ() - 1.5, 0.0F, down); // facing +Z
        Keys.click(1);
        // getFirst throws if no phantom is within 2 blocks of the block above the ground.
        return player.level().getEntitiesOfClass(Phantom.class, new AABB(ground.above()).inflate(2)).getFirst();
    }

    @Test
    void eventPhantomsHatchWithTheirArmedRiders() {
        var game = StandInLauncher.boot(false);
        var player = game.player();
        var level = game.overworld();
        var spawn = level.getRespawnData().pos();
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        var enchantments = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);

        // Grounds 30 blocks apart along x and z, one below spawn level; each 2-block search box
        // reaches only its own hatchling.
        var charging = assertInstanceOf(ChargingPhantomEntity.class, hatch(player, ModItems.CHARGING_PHANTOM_SPAWN_EGG, spawn.offset(30, -1, 0)));
        var stray = assertInstanceOf(StrayPhantomEntity.class, hatch(player, ModItems.STRAY_PHANTOM_SPAWN_EGG, spawn.offset(-30, -1, 0)));
        assertEquals(100.0F, charging.getMaxHealth());
        assertEquals(60.0F, stray.getMaxHealth());
        // Two ticks pass before the riders are read; the B2 bomb is read after one more.
        game.tick();
        game.tick();

        var zombie = assertInstanceOf(Zombie.class, charging.getFirstPassenger(), "a charging phantom carries a zombie or husk lancer");
        assertEquals(1, charging.getPassengers().size(), "only one rider");
        assertTrue(zombie.getType() == EntityType.ZOMBIE || zombie.getType() == EntityType.HUSK);
        assertEquals(60.0F, zombie.getMaxHealth());
        assertEquals(60.0F, zombie.getHealth());
        var spear = zombie.getItemBySlot(EquipmentSlot.MAINHAND);
        assertTrue(spear.is(Items.DIAMOND_SPEAR));
        // The spear must carry Sharpness at exactly level 4; the bow and chestplate below only
        // need a level above 0.
        assertEquals(4, EnchantmentHelper.getItemEnchantmentLevel(enchantments.getOrThrow(Enchantments.SHARPNESS), spear));
        assertTrue(zombie.getItemBySlot(EquipmentSlot.CHEST).is(Items.DIAMOND_CHESTPLATE));
        assertNull(charging.getControllingPassenger(), "the rider never steers");

        var archer = assertInstanceOf(AbstractSkeleton.class, stray.getFirstPassenger(), "a stray phantom carries a skeleton or stray archer");
        assertEquals(1, stray.getPassengers().size());
        var bow = archer.getItemBySlot(EquipmentSlot.MAINHAND);
        assertTrue(bow.is(Items.BOW));
        assertTrue(EnchantmentHelper.getItemEnchantmentLevel(enchantments.getOrThrow(Enchantments.POWER), bow) > 0);
        var chest = archer.getItemBySlot(EquipmentSlot.CHEST);
        assertTrue(archer.getType() == EntityType.SKELETON ? chest.is(Items.IRON_CHESTPLATE) : chest.is(Items.DIAMOND_CHESTPLATE),
                "skeletons wear iron, strays diamond");
        assertTrue(EnchantmentHelper.getItemEnchantmentLevel(enchantments.getOrThrow(Enchantments.PROTECTION), chest) > 0);

        // The B2 phantom carries an inert creeper bomb, tagged as its payload.
        var b2 = assertInstanceOf(B2PhantomEntity.class, hatch(player, ModItems.B2_PHANTOM_SPAWN_EGG, spawn.offset(0, -1, 30)));
        assertEquals(40.0F, b2.getMaxHealth());
        game.tick();
        var bomb = assertInstanceOf(Creeper.class, b2.getFirstPassenger());
        // The creeper must have both no AI and the B2BombAccess tag.
        assertTrue(bomb.isNoAi() && bomb.entityTags().contains(B2BombAccess.TAG));
        assertEquals(List.of(), game.failures());

        // Riders are discarded along with their mounts.
        for (Entity e : List.of(charging, zombie, stray, archer, bomb, b2)) e.discard();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
    }
}
