/*
 * Converts the vertical FOV option into pixels per unit depth: window height divided by
 * 2·tan(fov/2).
 */
package com.syrevel.relics.client;

import net.minecraft.client.Minecraft;

public final class HakkeroVisualLod {
    private HakkeroVisualLod(){}

    public static double projectionScale() {
        var mc=Minecraft.getInstance();
        return mc.getWindow().getHeight()/(2*Math.tan(Math.toRadians(mc.options.fov().get())*.5));
    }
}
