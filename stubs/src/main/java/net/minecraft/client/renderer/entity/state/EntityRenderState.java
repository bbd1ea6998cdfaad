// Stand-in for Minecraft's EntityRenderState: not the game, only what syrevel-relics calls.
package net.minecraft.client.renderer.entity.state;

import java.util.IdentityHashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.rendering.v1.FabricRenderState;
import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;

/** What a renderer extracted from an entity for one frame. */
public class EntityRenderState implements FabricRenderState {
    public static final int NO_OUTLINE = 0;
    public EntityType<?> entityType;
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    public float eyeHeight;
    public double distanceToCameraSq;
    public boolean isInvisible;
    public boolean isDiscrete;
    public boolean displayFireAnimation;
    public int lightCoords = 0xF000F0;
    public int outlineColor = NO_OUTLINE;
    public Component nameTag;
    private final Map<RenderStateDataKey<?>, Object> data = new IdentityHashMap<>();

    public boolean appearsGlowing() {
        return outlineColor != NO_OUTLINE;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(RenderStateDataKey<T> key) {
        return (T) data.get(key);
    }

    @Override
    public <T> void setData(RenderStateDataKey<T> key, T value) {
        if (value == null) data.remove(key);
        else data.put(key, value);
    }
}
