// Stand-in for Jade's client entrypoint: not Jade, only its overlay as far as syrevel-relics's plugin reaches.
// Adds Jade's HUD layer: each frame it traces the crosshair's target through the plugins'
// callbacks and writes the target's name at the top of the screen.
package snownee.jade;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import snownee.jade.api.EntityAccessor;
import snownee.jade.overlay.RayTracing;

public final class JadeClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("jade", "overlay"), (graphics, delta) -> {
            RayTracing.INSTANCE.fire();
            if (RayTracing.INSTANCE.getTarget() instanceof EntityAccessor accessor) {
                var font = Minecraft.getInstance().font;
                graphics.text(font, accessor.getEntity().getDisplayName(), (graphics.guiWidth() - font.width(accessor.getEntity().getDisplayName())) / 2, 4, 0xFFFFFFFF);
            }
        });
    }
}
