// Stand-in for Fabric API's LevelRenderContext: not the game, only what syrevel-relics calls.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;

/** What a listener sees while the level is drawn: the frame's state and where to submit or draw. */
public interface LevelRenderContext {
    LevelRenderState levelState();

    SubmitNodeCollector submitNodeCollector();

    MultiBufferSource.BufferSource bufferSource();
}
