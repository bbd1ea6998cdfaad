// Stand-in for Minecraft's EntityAttachments: not the game, only what syrevel-relics calls.
// Points per attachment kind, relative to the entity's feet; rotated with the entity's yaw.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.phys.Vec3;

public final class EntityAttachments {
    private final Map<EntityAttachment, List<Vec3>> points;

    private EntityAttachments(Map<EntityAttachment, List<Vec3>> points) {
        this.points = points;
    }

    public static EntityAttachments createDefault(float width, float height) { return builder().build(width, height); }
    public static Builder builder() { return new Builder(); }

    public EntityAttachments scale(float x, float y, float z) {
        Map<EntityAttachment, List<Vec3>> scaled = new EnumMap<>(EntityAttachment.class);
        points.forEach((kind, list) -> scaled.put(kind, list.stream().map(p -> p.multiply(x, y, z)).toList()));
        return new EntityAttachments(scaled);
    }

    public Vec3 get(EntityAttachment attachment, int index, float yRot) {
        List<Vec3> list = points.get(attachment);
        // This stub throws IndexOutOfBoundsException for a missing index, while the game's
        // EntityAttachments throws IllegalStateException with the same message.
        if (index < 0 || index >= list.size()) throw new IndexOutOfBoundsException("Had no attachment point of type: " + attachment + " for index: " + index);
        return list.get(index).yRot(-yRot * (float) (Math.PI / 180.0));
    }

    public Vec3 getClamped(EntityAttachment attachment, int index, float yRot) {
        List<Vec3> list = points.get(attachment);
        return get(attachment, Math.clamp(index, 0, list.size() - 1), yRot);
    }

    public static final class Builder {
        private final Map<EntityAttachment, List<Vec3>> points = new EnumMap<>(EntityAttachment.class);

        public Builder attach(EntityAttachment attachment, float x, float y, float z) { return attach(attachment, new Vec3(x, y, z)); }
        public Builder attach(EntityAttachment attachment, Vec3 point) {
            points.computeIfAbsent(attachment, k -> new ArrayList<>()).add(point);
            return this;
        }

        public EntityAttachments build(float width, float height) {
            Map<EntityAttachment, List<Vec3>> all = new EnumMap<>(EntityAttachment.class);
            for (EntityAttachment kind : EntityAttachment.values()) {
                List<Vec3> list = points.get(kind);
                all.put(kind, list == null ? kind.fallback(width, height) : List.copyOf(list));
            }
            return new EntityAttachments(all);
        }
    }
}
