/*
 * Holds model layer locations; GUNGNIR pairs the id gungnir with the layer name main.
 */
package com.syrevel.relics.client.model;

import com.syrevel.relics.SyrevelRelics;

import net.minecraft.client.model.geom.ModelLayerLocation;

public class ModModelLayers {

    public static final ModelLayerLocation GUNGNIR = new ModelLayerLocation(SyrevelRelics.id("gungnir"), "main");

}
