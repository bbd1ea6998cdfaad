/*
 * Registers the origin gold block, then the sky altar blocks, then the altar structure.
 */
package com.syrevel.relics.block;

import com.syrevel.relics.worldgen.SkyAltarStructure;

public class ModBlocks {
    public static void initialize() {
        OriginGoldBlock.register();
        SkyAltarBlocks.initialize();
        SkyAltarStructure.initialize();
    }
}
