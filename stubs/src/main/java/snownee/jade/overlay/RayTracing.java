// Stand-in for Jade's RayTracing: not Jade, only what syrevel-relics's Jade plugin is called by.
// Each frame, what the client's crosshair hits (an entity) becomes an accessor that passes through
// the plugins' ray trace callbacks; the result is the target Jade shows.
package snownee.jade.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.EntityHitResult;
import snownee.jade.api.Accessor;
import snownee.jade.impl.WailaClientRegistration;

public final class RayTracing {
    public static final RayTracing INSTANCE = new RayTracing();
    private Accessor<?> target;

    private RayTracing() {}

    public void fire() {
        Minecraft minecraft = Minecraft.getInstance();
        target = null;
        if (minecraft.level == null || !(minecraft.hitResult instanceof EntityHitResult hit)) return;
        WailaClientRegistration registration = WailaClientRegistration.instance();
        Accessor<?> accessor = registration.entityAccessor().level(minecraft.level).player(minecraft.player)
                .entity(hit.getEntity()).hit(hit).build();
        target = registration.rayTrace(hit, accessor);
    }

    /** What Jade shows now; null when the crosshair is on no entity. */
    public Accessor<?> getTarget() { return target; }
}
