/*
 * Holds the flight boost key mapping in a static field that stays null until register is called,
 * as DivinityClientTick does at client start.
 */
package com.syrevel.relics;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

public class DivinityKeyBinding {

    public static KeyMapping FLIGHT_BOOST_KEY;

    public static void register() {
        // The mapping defaults to the space bar as a keyboard key, under its own divinity
        // category.
        FLIGHT_BOOST_KEY = KeyMappingHelper.registerKeyMapping(
                new KeyMapping(
                        "key.syrevel-relics.flight_boost",
                        InputConstants.Type.KEYSYM,
                        InputConstants.KEY_SPACE,
                        new KeyMapping.Category(Identifier.parse("category.syrevel-relics.divinity"))
                )
        );
    }
}
