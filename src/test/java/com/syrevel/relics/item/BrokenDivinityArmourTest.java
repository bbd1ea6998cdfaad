/*
 * Checks what the Broken Divinity enchantment does on diamond armour, with the booted game's
 * client and server ticking together. Each test builds enchanted pieces with brokenDivinity and
 * drives ticks, key presses and clicks the way a player would. It then asserts the outcome and
 * that game.failures() stays empty. Most tests put the player's equipment, effects, food, health
 * and position back in a finally block so the next test finds the player as before. The respawn
 * test instead removes the attachment and faith it added at its end.
 */
package com.syrevel.relics.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.Keys;
import com.syrevel.relics.enchantment.DivineDeathProtection;
import com.syrevel.relics.enchantment.ModEnchantments;
import com.syrevel.relics.network.HisouTemperamentPayload;
import com.syrevel.relics.skill.HisouTemperament;
import com.syrevel.relics.skill.SanaeFaith;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class BrokenDivinityArmourTest {
    private final StandInLauncher game = StandInLauncher.boot(false);

    /**
     * Builds a fresh stack of the item with Broken Divinity at level 1, looked up in the
     * overworld's enchantment registry; lookupOrThrow and getOrThrow fail the test if the
     * enchantment is not registered.
     */
    private ItemStack brokenDivinity(Item item) {
        var stack = new ItemStack(item);
        stack.enchant(game.overworld().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(ModEnchantments.BROKEN_DIVINITY), 1);
        return stack;
    }

    @Test
    void aLethalHitLeavesTheChestplatesWearerAtHalfHealthOnceInThreeMinutes() {
        var player = game.player();
        var level = game.overworld();
        var spawn = level.getRespawnData().pos();
        // 3200 blocks east of spawn keeps the fight away from the pool and blocks the other tests
        // place near spawn.
        player.snapTo(spawn.getX() + 3200.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F); // facing +Z
        var zombie = EntityType.ZOMBIE.create(level, EntitySpawnReason.COMMAND);
        zombie.setNoAi(true);
        zombie.setItemSlot(EquipmentSlot.CHEST, brokenDivinity(Items.DIAMOND_CHESTPLATE));
        // 1.5 blocks ahead along +Z puts the zombie under the crosshair and within reach of the
        // player facing +Z.
        zombie.snapTo(player.getX(), player.getY(), player.getZ() + 1.5);
        level.addFreshEntity(zombie);
        try {
            // Twenty ticks let the client receive the zombie and the player's attack recharge
            // before the first swing.
            for (int i = 0; i < 20; i++) game.tick();
            // At half a point of health any hit is lethal, so only the protection can keep it
            // alive.
            zombie.setHealth(0.5F);
            Keys.click(0); // the attack key on the zombie under the crosshair
            assertTrue(zombie.isAlive());
            // The save sets health to half of the zombie's 20 maximum, so 10.
            assertEquals(10.0F, zombie.getHealth(), "half of its 20");

            for (int i = 0; i < 20; i++) game.tick(); // past the hurt cooldown, well inside the protection's
            zombie.setHealth(0.5F);
            Keys.click(0);
            // The second lethal hit lands well inside the three-minute wait, so this time nothing
            // saves it.
            assertTrue(zombie.isDeadOrDying());
            assertEquals(List.of(), game.failures());
        } finally {
            // Discarded even when an assertion fails, so no zombie is left standing for later
            // tests.
            zombie.discard();
        }
    }

    @Test
    void theWornPiecesGiveTheirEffectsAndTheFullSetHeals() {
        var player = game.player();
        var pieces = Map.of(EquipmentSlot.HEAD, Items.DIAMOND_HELMET, EquipmentSlot.CHEST, Items.DIAMOND_CHESTPLATE,
                EquipmentSlot.LEGS, Items.DIAMOND_LEGGINGS, EquipmentSlot.FEET, Items.DIAMOND_BOOTS);
        // Every slot gets its own freshly enchanted piece, so all four pieces of the set are worn
        // together.
        pieces.forEach((slot, item) -> player.setItemSlot(slot, brokenDivinity(item)));
        var food = player.getFoodData();
        int foodLevel = food.getFoodLevel();
        try {
            food.setFoodLevel(17); // too hungry to heal by itself
            player.setHealth(10.0F);
            // Ten ticks give exactly one step of the full set's healing, which the health check
            // below relies on.
            for (int i = 0; i < 10; i++) game.tick();
            assertTrue(player.hasEffect(MobEffects.NIGHT_VISION), "the helmet");
            // Effect amplifiers count from zero, so amplifier 3 is Speed IV and amplifier 1 is
            // level II.
            assertEquals(3, player.getEffect(MobEffects.SPEED).getAmplifier(), "the boots: Speed IV");
            assertEquals(1, player.getEffect(MobEffects.STRENGTH).getAmplifier(), "the chestplate: Strength II");
            assertEquals(1, player.getEffect(MobEffects.HASTE).getAmplifier(), "and Haste II");
            // Starting from 10 with food too low to heal by itself, the only point gained comes
            // from the set: 10 + 1 = 11.
            assertEquals(11.0F, player.getHealth(), "the full set heals a point every 10 ticks");
            assertEquals(List.of(), game.failures());
        } finally {
            // Restores every changed piece of player state, including the food level read before
            // the test.
            pieces.keySet().forEach(slot -> player.setItemSlot(slot, ItemStack.EMPTY));
            player.removeAllEffects();
            food.setFoodLevel(foodLevel);
            player.setHealth(player.getMaxHealth());
        }
    }

    /** Swims forward for 10 ticks through a pool high in the air, sinking as it goes: how far it got. */
    private double swimForward(ItemStack boots) {
        var player = game.player();
        var spawn = game.overworld().getRespawnData().pos();
        player.setItemSlot(EquipmentSlot.FEET, boots);
        // 38 blocks up lies inside the pool, which spans 30 to 40 blocks above spawn, so the
        // player starts underwater and sinks.
        player.snapTo(spawn.getX() + 0.5, spawn.getY() + 38, spawn.getZ() + 0.5, 0.0F, 0.0F); // facing +Z
        player.setDeltaMovement(Vec3.ZERO);
        // Holding the client's forward key makes the player swim along +Z for the ten ticks.
        game.client().options.keyUp.setDown(true);
        for (int i = 0; i < 10; i++) game.tick();
        game.client().options.keyUp.setDown(false);
        // The distance is measured along Z from the starting point, so sinking does not count
        // toward it.
        double swum = player.getZ() - (spawn.getZ() + 0.5);
        game.tick(); // the server hears the key let go before the next swim
        return swum;
    }

    @Test
    void theBootsMakeASwimmerTwoAndAFifthTimesAsFastWithoutGatheringSpeed() {
        var player = game.player();
        var level = game.overworld();
        var spawn = level.getRespawnData().pos();
        // The pool runs from 2 blocks behind to 12 blocks ahead of spawn, leaving room for ten
        // ticks of the faster swim without leaving the water.
        var pool = BlockPos.betweenClosed(spawn.offset(-2, 30, -2), spawn.offset(2, 40, 12));
        // Flag 3 both updates neighbours and sends the change to clients, so the client sees the
        // water too.
        pool.forEach(pos -> level.setBlock(pos, Blocks.WATER.defaultBlockState(), 3));
        try {
            double bare = swimForward(ItemStack.EMPTY);
            // An exact ratio (for example, 1.0 block bare gives 2.2 with the boots) holds only if
            // the boots multiply the speed from the first tick instead of building it up over
            // time.
            assertEquals(2.2 * bare, swimForward(brokenDivinity(Items.DIAMOND_BOOTS)), 1.0E-6);
            assertEquals(List.of(), game.failures());
        } finally {
            pool.forEach(pos -> level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3));
            player.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
            player.removeAllEffects();
            player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
            player.setDeltaMovement(Vec3.ZERO);
            // Clears the fall distance gathered while sinking, so the player takes no damage after
            // being put back at spawn.
            player.fallDistance = 0.0;
        }
    }

    @Test
    void aPlayerWhoDiesAndPressesRespawnKeepsTheChestplatesCooldownItsFaithAndIsResentItsTemperament() {
        var player = game.player();
        player.setItemSlot(EquipmentSlot.CHEST, brokenDivinity(Items.DIAMOND_CHESTPLATE));
        // Adds 20 faith and records the resulting tenths, which must survive the respawn
        // unchanged.
        SanaeFaith.gain(player, 20);
        int faith = SanaeFaith.tenths(player);
        player.kill(game.overworld()); // the chestplate saves the first death, then waits three minutes
        // The ready time stored on the player after the first save; the respawned player must
        // carry the same value.
        long readyAt = player.getAttached(DivineDeathProtection.READY_AT);
        for (int i = 0; i < 20; i++) game.tick(); // past the hurt cooldown
        // The protection is now waiting, so this kill is a real death.
        player.kill(game.overworld());
        // One tick lets the client open the death screen.
        game.tick();
        var screen = assertInstanceOf(DeathScreen.class, game.client().screen);
        // Counts the packets sent so far, so only those sent after the respawn click are searched
        // below.
        int sent = player.connection.sentPackets().size();

        // The click lands in the middle of the respawn button, half-way across the screen and 82
        // pixels below the top quarter, as DeathScreen lays it out.
        assertTrue(screen.mouseClicked(new MouseButtonEvent(screen.width / 2, screen.height / 4 + 82, new MouseButtonInfo(0, 0)), false), "the respawn button");
        // Two ticks carry the click to the server and bring the respawned player back to the
        // client.
        game.tick();
        game.tick();
        var respawned = game.player();
        // A new server player object must replace the dead one, and both sides must see it alive.
        assertTrue(respawned.isAlive() && game.client().player.isAlive() && respawned != player);
        assertNull(game.client().screen, "the death screen closed");
        assertEquals(readyAt, respawned.getAttached(DivineDeathProtection.READY_AT), "the death save still waits");
        assertEquals(faith, SanaeFaith.tenths(respawned));
        // Takes the first temperament payload among the packets sent since the click and reads its
        // units; it stays empty if none was sent.
        var resent = respawned.connection.sentPackets().subList(sent, respawned.connection.sentPackets().size()).stream()
                .filter(p -> p instanceof ClientboundCustomPayloadPacket c && c.payload() instanceof HisouTemperamentPayload)
                .map(p -> ((HisouTemperamentPayload) ((ClientboundCustomPayloadPacket) p).payload()).units()).findFirst();
        // Compared with the amount the dead player held, so the value must be resent and not
        // reset.
        assertEquals(Optional.of(HisouTemperament.amount(player)), resent, "the temperament it had is resent");
        assertEquals(List.of(), game.failures());
        // Removes the attachment and takes the 20 faith back, so later tests start without them.
        respawned.removeAttached(DivineDeathProtection.READY_AT);
        SanaeFaith.gain(respawned, -20);
    }
}
