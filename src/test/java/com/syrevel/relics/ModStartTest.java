/*
 * Boots the game through StandInLauncher.boot(false) and checks that startup left no recorded
 * failures and produced the expected registrations. The first test ticks twenty times, finds
 * payload types by scanning the compiled network package, and checks their directions, the
 * creative tab's contents and order, exact lists of the mod's blocks, block entities, recipe
 * serializers and menus, the entity count, mob attributes and one command. The second test
 * compares the mixins listed in the config with those reported as applied, then checks what the
 * client entrypoint registered.
 */
package com.syrevel.relics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.entity.ModEntities;
import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.item.OriginFragmentItem;
import com.syrevel.relics.network.BroomInputPayload;
import com.syrevel.relics.network.FlightBoostPayload;
import com.syrevel.relics.network.GodPunishmentPayload;
import com.syrevel.relics.network.HakkeroFurnaceOpenPayload;
import com.syrevel.relics.network.SpikeModePayload;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.impl.networking.PayloadChannels;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class ModStartTest {
    /**
     * Keeps ids whose string form starts with the mod's namespace, in the order the iterable
     * yields them; several assertions compare these lists exactly, so order matters as well as
     * content.
     */
    private static List<String> own(Iterable<?> ids) {
        var result = new java.util.ArrayList<String>();
        for (Object id : ids) if (id.toString().startsWith("syrevel-relics:")) result.add(id.toString());
        return result;
    }

    /** The payload type of each payload class in the network package. */
    private static List<CustomPacketPayload.Type<?>> payloadTypes() throws Exception {
        var types = new ArrayList<CustomPacketPayload.Type<?>>();
        // Files.list needs a real directory, so this scan works only when the main classes are
        // loaded from an output folder rather than from a jar.
        Path dir = Path.of(SyrevelRelics.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .resolve("com/syrevel/relics/network");
        try (var files = Files.list(dir)) {
            // Only file names ending in Payload.class count; for example, HakkeroHitPayload.class
            // becomes the class name com.syrevel.relics.network.HakkeroHitPayload.
            for (Path file : files.filter(f -> f.toString().endsWith("Payload.class")).toList()) {
                String name = "com.syrevel.relics.network." + file.getFileName().toString().replace(".class", "");
                // Reads the public static ID field; a payload class without one throws
                // NoSuchFieldException, which fails the test.
                types.add((CustomPacketPayload.Type<?>) Class.forName(name).getField("ID").get(null));
            }
        }
        return types;
    }

    @Test
    void modStartsAndRegistersEachPartOnce() throws Exception {
        var game = StandInLauncher.boot(false);
        // Twenty ticks let the per-tick handlers run before the failures list is checked.
        for (int i = 0; i < 20; i++) game.tick();
        assertEquals(List.of(), game.failures());

        // Every payload type is registered, in one direction: the five the client sends go to the server.
        var serverbound = Set.of(FlightBoostPayload.ID, GodPunishmentPayload.ID, HakkeroFurnaceOpenPayload.ID,
                BroomInputPayload.ID, SpikeModePayload.ID);
        var types = payloadTypes();
        // The totals match only if every registered type comes from this package, and the loop
        // below then places each type in exactly one direction.
        assertEquals(PayloadChannels.CLIENTBOUND.types().size() + PayloadChannels.SERVERBOUND.types().size(), types.size());
        for (var id : types) {
            // For example, GodPunishmentPayload.ID is in the serverbound set, so it must appear in
            // SERVERBOUND and not in CLIENTBOUND.
            var expected = serverbound.contains(id) ? PayloadChannels.SERVERBOUND : PayloadChannels.CLIENTBOUND;
            var other = serverbound.contains(id) ? PayloadChannels.CLIENTBOUND : PayloadChannels.SERVERBOUND;
            assertTrue(expected.types().contains(id.id()) && !other.types().contains(id.id()), id.id().toString());
        }

        // The tab lists every registered item of the mod once, in the order its lambda accepts them.
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(ModItems.ITEM_GROUP_ID);
        // buildContents fills the tab; getDisplayItems holds nothing until it has run.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, false));
        var shown = tab.getDisplayItems().stream().map(ItemStack::getItem).map(BuiltInRegistries.ITEM::getKey).toList();
        var registered = own(BuiltInRegistries.ITEM.keySet());
        // With equal sizes and every registered id present among the shown ones, the tab can hold
        // no duplicates and no foreign items.
        assertEquals(registered.size(), shown.size());
        assertTrue(own(shown).containsAll(registered));
        assertEquals(BuiltInRegistries.ITEM.getKey(OriginFragmentItem.ITEM), shown.get(0));
        assertEquals(BuiltInRegistries.ITEM.getKey(ModItems.CELESTIAL_PHANTOM_SPAWN_EGG), shown.get(shown.size() - 1));

        // An exact, ordered list, so adding, removing or reordering a block registration fails
        // this check.
        assertEquals(List.of("syrevel-relics:origin_gold_block", "syrevel-relics:sky_altar", "syrevel-relics:celestial_portal",
                "syrevel-relics:celestial_bell"), own(BuiltInRegistries.BLOCK.keySet()));
        assertEquals(List.of("syrevel-relics:celestial_portal", "syrevel-relics:celestial_bell"), own(BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet()));
        // A count only: renaming an entity type passes, while adding or removing one fails.
        assertEquals(21, own(BuiltInRegistries.ENTITY_TYPE.keySet()).size());
        // Each of these mob types must have a default attribute supplier;
        // DefaultAttributes.hasSupplier reports whether one was registered.
        for (var mob : List.of(ModEntities.CLOUD_CRYSTAL_TARGET, ModEntities.CELESTIAL_PHANTOM, ModEntities.B2_PHANTOM,
                ModEntities.STRAY_PHANTOM, ModEntities.CHARGING_PHANTOM)) {
            assertTrue(DefaultAttributes.hasSupplier(mob), mob + " has attributes");
        }
        assertEquals(List.of("syrevel-relics:hisou_sword_conversion"), own(BuiltInRegistries.RECIPE_SERIALIZER.keySet()));
        assertEquals(List.of("syrevel-relics:hakkero_furnace"), own(BuiltInRegistries.MENU.keySet()));
        // Checks only that a root command named sword exists, not its arguments.
        assertTrue(game.server().getCommands().getDispatcher().getRoot().getChildren().stream().anyMatch(n -> n.getName().equals("sword")));
    }

    @Test
    void everyMixinAppliesAndTheClientStartCompletes() throws Exception {
        var game = StandInLauncher.boot(false);
        // A single tick is enough for this test, which checks startup results rather than per-tick
        // behaviour.
        game.tick();
        assertEquals(List.of(), game.failures());

        // Each listed mixin is merged into its target, but the two whose targets are mods not installed here (Iris, Dummmmmmy).
        JsonObject config;
        try (var in = ModStartTest.class.getClassLoader().getResourceAsStream("syrevel-relics.mixins.json")) {
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        var listed = new TreeSet<String>();
        for (String side : List.of("mixins", "client")) {
            // Names from the "mixins" and "client" arrays are joined to the config's package; no
            // other array in the config is read.
            config.getAsJsonArray(side).forEach(name -> listed.add(config.get("package").getAsString() + "." + name.getAsString()));
        }
        listed.removeAll(Set.of("com.syrevel.relics.mixin.BroomIrisHandLightMixin", "com.syrevel.relics.mixin.SanaeTargetDummyMixin"));
        // Compares full class names, so a mixin that is listed but not merged, or merged without
        // being listed, makes the sets differ.
        assertEquals(listed, game.appliedMixins().get("syrevel-relics.mixins.json"));

        // The client entrypoint ran to its end: its key mappings, HUD elements and clientbound receivers are registered.
        var keys = KeyMapping.all().stream().map(KeyMapping::getName).toList();
        // The key list is passed as the failure message, so a missing name is easy to spot.
        assertTrue(keys.containsAll(List.of("key.syrevel-relics.spike_mode", "key.syrevel-relics.god_punishment")), keys.toString());
        assertTrue(HudElementRegistry.ids().stream().anyMatch(id -> id.getNamespace().equals("syrevel-relics")));
        // Every clientbound type must have a client receiver; a type registered without one fails
        // with its id in the message.
        for (var type : PayloadChannels.CLIENTBOUND.types()) assertTrue(PayloadChannels.CLIENTBOUND.hasReceiver(type), type.toString());
    }
}
