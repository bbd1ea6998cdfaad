// Stand-in for Minecraft's ModelState: not the game, only what syrevel-relics calls.
package net.minecraft.client.resources.model;

import org.joml.Matrix4fc;

/** The rotation a model is baked with. */
public interface ModelState {
    Matrix4fc transformation();
}
