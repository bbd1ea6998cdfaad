// Stand-in for Minecraft's LevelRenderState: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.state.level;

/** What the level renderer extracted for one frame. */
public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
