package com.syrevel.relics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrevel.relics.entity.ModEntities;
import com.syrevel.relics.item.ModItems;
import com.syrevel.relics.item.OriginFragmentItem;
import com.syrevel.relics.network.BroomFlightPayload;
import com.syrevel.relics.network.CelestialSkyPayload;
import com.syrevel.relics.network.FlightBoostPayload;
import com.syrevel.relics.network.GodPunishmentPayload;
import com.syrevel.relics.network.SanaeKujiPayload;

import java.util.List;

import net.fabricmc.fabric.impl.networking.PayloadChannels;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class ModStartTest {
    private static List<String> own(Iterable<?> ids) {
        var result = new java.util.ArrayList<String>();
        for (Object id : ids) if (id.toString().startsWith("syrevel-relics:")) result.add(id.toString());
        return result;
    }

    @Test
    void modStartsAndRegistersEachPartOnce() {
        var game = StandInLauncher.boot(false);
        for (int i = 0; i < 20; i++) game.tick();
        assertEquals(List.of(), game.failures());

        for (var id : List.of(BroomFlightPayload.ID, CelestialSkyPayload.ID, SanaeKujiPayload.ID)) {
            assertTrue(PayloadChannels.CLIENTBOUND.types().contains(id.id()), id.id() + " clientbound");
            assertTrue(!PayloadChannels.SERVERBOUND.types().contains(id.id()), id.id() + " not serverbound");
        }
        for (var id : List.of(FlightBoostPayload.ID, GodPunishmentPayload.ID)) {
            assertTrue(PayloadChannels.SERVERBOUND.types().contains(id.id()), id.id() + " serverbound");
        }

        // The tab lists every registered item of the mod once, in the order its lambda accepts them.
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(ModItems.ITEM_GROUP_ID);
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, false));
        var shown = tab.getDisplayItems().stream().map(ItemStack::getItem).map(BuiltInRegistries.ITEM::getKey).toList();
        var registered = own(BuiltInRegistries.ITEM.keySet());
        assertEquals(registered.size(), shown.size());
        assertTrue(own(shown).containsAll(registered));
        assertEquals(BuiltInRegistries.ITEM.getKey(OriginFragmentItem.ITEM), shown.get(0));
        assertEquals(BuiltInRegistries.ITEM.getKey(ModItems.CELESTIAL_PHANTOM_SPAWN_EGG), shown.get(shown.size() - 1));

        assertEquals(List.of("syrevel-relics:origin_gold_block", "syrevel-relics:sky_altar", "syrevel-relics:celestial_portal",
                "syrevel-relics:celestial_bell"), own(BuiltInRegistries.BLOCK.keySet()));
        assertEquals(List.of("syrevel-relics:celestial_portal", "syrevel-relics:celestial_bell"), own(BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet()));
        assertEquals(21, own(BuiltInRegistries.ENTITY_TYPE.keySet()).size());
        for (var mob : List.of(ModEntities.CLOUD_CRYSTAL_TARGET, ModEntities.CELESTIAL_PHANTOM, ModEntities.B2_PHANTOM,
                ModEntities.STRAY_PHANTOM, ModEntities.CHARGING_PHANTOM)) {
            assertTrue(DefaultAttributes.hasSupplier(mob), mob + " has attributes");
        }
        assertEquals(List.of("syrevel-relics:hisou_sword_conversion"), own(BuiltInRegistries.RECIPE_SERIALIZER.keySet()));
        assertEquals(List.of("syrevel-relics:hakkero_furnace"), own(BuiltInRegistries.MENU.keySet()));
        assertTrue(game.server().getCommands().getDispatcher().getRoot().getChildren().stream().anyMatch(n -> n.getName().equals("sword")));
    }
}
