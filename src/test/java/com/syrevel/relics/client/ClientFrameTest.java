/*
 * Checks what the client draws for the mod, using the counters it exposes. One test diffs the item
 * model resolver's run counts around two ticks with an item held. Another watches the GUI's
 * drawn-element count for the broom mana bar. A third spawns one of every mod entity type and
 * places a block for every mod block entity type, then matches each one against the renderer the
 * client uses. The last hovers a mini hakkero in the inventory and looks for its fading tooltip
 * fill. All four tests end by asserting that the game recorded no failures.
 */
package com.syrevel.relics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.entity.HakkeroStarWaveEntity;
import com.syrevel.relics.entity.HisouScarletWaveEntity;
import com.syrevel.relics.entity.ModEntities;
import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.skill.HakkeroStarRules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.state.gui.ColoredRectangleRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The client draws one frame after each tick: the mod's entities, item models and HUD go through it. */
class ClientFrameTest {
    /**
     * A new instance for each test method, so boot and the player lookup run once per test.
     */
    private final StandInLauncher game = StandInLauncher.boot(false);
    private final ServerPlayer player = game.player();

    /** Ticks with the stack in hand and returns how often each item model class ran meanwhile. */
    private Map<String, Integer> modelsWhileHolding(Item item) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        // Copied so that the baseline cannot change as counting goes on.
        var before = Map.copyOf(game.client().getItemModelResolver().modelsRun());
        game.tick();
        game.tick();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Subtracts the earlier count for each model, e.g. 12 runs before and 15 now gives 3; a
        // model that no longer appears is entered as minus its earlier count.
        var ran = new java.util.HashMap<>(game.client().getItemModelResolver().modelsRun());
        before.forEach((model, times) -> ran.merge(model, -times, Integer::sum));
        return ran;
    }

    @Test
    void heldItemsAreDrawnThroughTheModsItemModels() {
        // getOrDefault with 0 makes a model that never ran fail the > 0 check instead of throwing.
        assertTrue(modelsWhileHolding(ModItems.ETERNAL_POCKET_WATCH).getOrDefault("PocketWatchModel", 0) > 0);
        assertTrue(modelsWhileHolding(ModItems.HAKUREI_GOHEI).getOrDefault("GoheiItemModel", 0) > 0);
        assertEquals(List.of(), game.failures());
    }

    @Test
    void aHeldBroomShowsTheManaBar() {
        // The same map object is read after later ticks, so each read sees the counts as they
        // stand at that moment.
        var drawn = game.client().gui.elementsDrawn();
        var mana = SyrevelRelics.id("broom_mana");
        // One tick settles the frame before the baseline is read; the next shows that empty hands
        // add nothing, and one tick with the broom must add exactly one.
        game.tick();
        int before = drawn.getOrDefault(mana, 0);
        game.tick();
        assertEquals(before, drawn.getOrDefault(mana, 0), "empty hands show no mana bar");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MAGIC_BROOM));
        try {
            game.tick();
            assertEquals(before + 1, drawn.getOrDefault(mana, 0));
        } finally {
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
        assertEquals(List.of(), game.failures());
    }

    /**
     * Each mod entity type ahead of the player, and a block of each mod block entity type further
     * ahead: its registered renderer submits something for it. The game is held frozen (as /tick
     * freeze does) for the first frames, so those that live only with their caster stay, then runs
     * so the weeping spike rises.
     */
    @Test
    void eachModEntityAndBlockEntityIsDrawnByItsRegisteredRenderer() {
        var level = game.overworld();
        // Used to freeze and then unfreeze the server's ticking.
        var ticks = game.server().tickRateManager();
        player.snapTo(player.getX(), player.getY(), player.getZ(), 0.0F, 0.0F); // facing +Z, level
        List<Entity> spawned = new ArrayList<>();
        // One entity per mod entity type, all at the same spot 4 blocks ahead and 1 block up, with
        // gravity off so none fall out of view.
        for (var type : BuiltInRegistries.ENTITY_TYPE) {
            if (!BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals(SyrevelRelics.MOD_ID)) continue;
            Entity entity = type.create(level, EntitySpawnReason.COMMAND);
            entity.snapTo(player.getX(), player.getY() + 1, player.getZ() + 4, 0.0F, 0.0F); // ahead of the player's view
            entity.setNoGravity(true);
            // The two waves are shaped by their cast; unshaped they have nothing to show.
            if (entity instanceof HakkeroStarWaveEntity wave) wave.configure(player, 1, 1, HakkeroStarRules.emission(1, 1));
            if (entity instanceof HisouScarletWaveEntity wave) wave.configure(player, entity.position(), 0);
            // addFreshEntity answers false when the level refuses the entity, which fails the test
            // here rather than later.
            assertTrue(level.addFreshEntity(entity));
            spawned.add(entity);
        }
        // Beyond the widest entity, so the portal's mouth takes none of them.
        Map<BlockEntityType<?>, BlockPos> placed = new LinkedHashMap<>();
        // One block per mod block entity type, using the first registered block that the type
        // accepts.
        for (var type : BuiltInRegistries.BLOCK_ENTITY_TYPE) {
            if (!BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type).getNamespace().equals(SyrevelRelics.MOD_ID)) continue;
            Block block = BuiltInRegistries.BLOCK.stream().filter(b -> type.isValid(b.defaultBlockState())).findFirst().orElseThrow();
            // Blocks go 8 blocks ahead and 4 apart along +X, e.g. the third one at x + 8.
            var pos = player.blockPosition().offset(4 * placed.size(), 1, 8);
            level.setBlock(pos, block.defaultBlockState(), 3);
            placed.put(type, pos);
        }
        var client = game.client();
        var drawn = client.levelRenderer.renderersDrawn();
        drawn.clear(); // only the frames drawn here count
        Map<Entity, String> renderers = new HashMap<>();
        // Also set back to false in the finally block, so a failed assertion never leaves the
        // server frozen.
        ticks.setFrozen(true);
        try {
            game.tick();
            game.tick();
            for (Entity theirs : spawned) {
                // The client's copy is looked up by the numeric id the server gave the entity.
                Entity ours = client.level.getEntity(theirs.getId());
                assertNotNull(ours, theirs.getType() + " is on the client");
                assertEquals(theirs.getType(), ours.getType());
                // The dispatcher's renderer class name is recorded while frozen, when every
                // spawned entity still exists on the client.
                renderers.put(theirs, client.getEntityRenderDispatcher().getRenderer(ours).getClass().getSimpleName());
            }
            ticks.setFrozen(false);
            // Two unfrozen ticks draw the frames whose renderer entries are checked below.
            game.tick();
            game.tick();
            for (Entity theirs : spawned) {
                // The boss's parts are drawn by the boss's renderer, the crystal's target is an unseen proxy.
                if (theirs.getType() == ModEntities.CELESTIAL_PHANTOM_PART || theirs.getType() == ModEntities.CLOUD_CRYSTAL_TARGET) continue;
                // drawn maps an entity type id to a renderer's simple class name, so each type's
                // entry must equal the class recorded above.
                assertEquals(renderers.get(theirs), drawn.get(BuiltInRegistries.ENTITY_TYPE.getKey(theirs.getType())), theirs.getType() + " was drawn");
            }
            placed.forEach((type, pos) -> {
                var id = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type);
                var ours = client.level.getBlockEntity(pos);
                assertEquals(type, ours.getType(), "the client has its own " + id);
                // A different object from the server's block entity, so the client built its own.
                assertTrue(ours != level.getBlockEntity(pos));
                // For block entities, any entry in drawn passes; its value is not compared.
                assertNotNull(drawn.get(id), id + " was drawn");
            });
            assertEquals(List.of(), game.failures());
        } finally {
            ticks.setFrozen(false);
            placed.values().forEach(pos -> level.removeBlock(pos, false));
            for (Entity entity : spawned) {
                // Passengers are not in spawned, so they are discarded here as well.
                entity.getPassengers().forEach(Entity::discard);
                entity.discard();
            }
            // What the lightning struck here died or changed and left its experience, riders and their arrows.
            level.getEntitiesOfClass(Entity.class, new AABB(player.blockPosition()).inflate(32), left -> !(left instanceof Player)).forEach(Entity::discard);
            // A last tick processes the removals.
            game.tick();
        }
    }

    @Test
    void hoveringAHakkeroInTheInventoryDrawsItsOwnTooltipFadingIn() {
        var client = game.client();
        // Slot 9 is the first main-inventory slot after the hotbar's 0 to 8.
        player.getInventory().setItem(9, new ItemStack(ModItems.MINI_HAKKERO));
        try {
            game.tick();
            // E opens the inventory, and the next tick shows it as client.screen.
            KeyMapping.click(InputConstants.Type.KEYSYM, InputConstants.KEY_E);
            game.tick();
            var screen = assertInstanceOf(InventoryScreen.class, client.screen);
            // The slot is found by its content, so the test does not depend on the menu's slot
            // numbering.
            Slot slot = client.player.inventoryMenu.slots.stream().filter(s -> s.getItem().is(ModItems.MINI_HAKKERO)).findFirst().orElseThrow();
            // Puts the mouse on the slot's middle: the centred 176 by 166 panel's corner, plus the
            // slot position, plus 8; e.g. a 480-wide screen gives (480 - 176) / 2 = 152, so a slot
            // at x 8 is hovered at x 168.
            var frame = client.renderFrame((screen.width - 176) / 2 + slot.x + 8, (screen.height - 166) / 2 + slot.y + 8);
            List<Integer> fadingFills = new ArrayList<>();
            frame.forEachElement(element -> {
                // Only coloured rectangles wrapped in a TooltipAlphaElement are gathered, by their
                // first colour.
                if (element instanceof TooltipAlphaElement faded && faded.element() instanceof ColoredRectangleRenderState fill) fadingFills.add(fill.col1());
            });
            assertTrue(fadingFills.contains(0xED100F22), "the hakkero's magic-circle box, fading in");
            assertEquals(List.of(), game.failures());
        } finally {
            // Closes the screen and empties slot 9 even when an assertion failed.
            client.setScreen(null);
            player.getInventory().setItem(9, ItemStack.EMPTY);
        }
    }
}
