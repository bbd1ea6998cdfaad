// Stand-in for Fabric API's LevelExtractionContext: not the game, only what syrevel-relics calls.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.minecraft.client.renderer.state.level.LevelRenderState;

/** What a listener sees once the level renderer has extracted the frame. */
public interface LevelExtractionContext {
    LevelRenderState levelState();
}
