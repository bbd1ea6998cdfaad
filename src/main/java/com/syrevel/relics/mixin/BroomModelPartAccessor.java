/*
 * Reads and replaces the cubes list and children map of ModelPart. @Mutable lets the setters
 * assign these final fields, and a replacement swaps the whole collection, so holders of the old
 * one keep seeing it.
 */
package com.syrevel.relics.mixin;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ModelPart.class)
public interface BroomModelPartAccessor {
    @Accessor("cubes")
    List<ModelPart.Cube> broom$cubes();

    @Mutable
    @Accessor("cubes")
    void broom$cubes(List<ModelPart.Cube> cubes);

    @Accessor("children")
    Map<String, ModelPart> broom$children();

    @Mutable
    @Accessor("children")
    void broom$children(Map<String, ModelPart> children);
}
