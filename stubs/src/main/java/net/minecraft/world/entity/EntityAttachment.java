// Stand-in for Minecraft's EntityAttachment: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity;

import java.util.List;
import net.minecraft.world.phys.Vec3;

public enum EntityAttachment {
    PASSENGER, VEHICLE, NAME_TAG;

    /** Where the point sits when the type names none. */
    List<Vec3> fallback(float width, float height) {
        return switch (this) {
            case PASSENGER, NAME_TAG -> List.of(new Vec3(0.0, height, 0.0));
            case VEHICLE -> List.of(Vec3.ZERO);
        };
    }
}
