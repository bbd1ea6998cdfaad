package com.syrevel.relics.client.render.item;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Pure paper geometry and constraints. */
public final class GoheiPaperPhysics {
    private GoheiPaperPhysics() {
    }

    /** Limits a rotation to at most forty-five degrees from identity. */
    public static Quaternionf limitPose(Quaternionf raw) {
        Quaternionf source = new Quaternionf(raw).normalize();
        // q and -q are the same rotation. A non-negative w keeps acos giving the shorter angle, at
        // most pi.
        if (source.w < 0f) {
            source.mul(-1f);
        }
        float angle = 2f * (float) Math.acos(Math.clamp(source.w, -1f, 1f));
        if (angle > (float) (Math.PI / 4.0)) {
            // Slerps from identity a fraction 45 / angle of the way, leaving exactly 45 degrees.
            // For example, 90 degrees gives 0.5.
            source = new Quaternionf().slerp(source, (float) (Math.PI / 4.0) / angle);
        }
        return source.normalize();
    }

    public record Shaft(Matrix4f toLocal, Matrix4f toModel, Vector3f min, Vector3f max) {
        public static Shaft of(Matrix4f displayToModel, Vector3f min, Vector3f max) {
            // Stores copies, so later changes to the caller's matrix or vectors do not affect the
            // shaft.
            return new Shaft(new Matrix4f(displayToModel).invert(), new Matrix4f(displayToModel), new Vector3f(min), new Vector3f(max));
        }

        /**
         * Moves a model-space point lying past the shaft's near face back toward that face,
         * fully when near the shaft's outline and fading out with distance from it.
         */
        public void contact(Vector3f modelPoint) {
            // The point is changed in place: moved into shaft space, adjusted, then moved back.
            toLocal.transformPosition(modelPoint);
            float dx = Math.max(Math.max(min.x - modelPoint.x, modelPoint.x - max.x), 0f);
            float dy = Math.max(Math.max(min.y - modelPoint.y, modelPoint.y - max.y), 0f);
            // How far the point lies outside the shaft rectangle on its worse axis. It is 0 inside
            // the rectangle.
            float distance = Math.max(dx, dy);
            // Full push up to 0.12 away, none past 0.77. For example, 0.445 away gives t 0.5 and
            // push 0.5, which moves the point halfway to the surface.
            float t = Math.clamp((distance - 0.12f) / 0.65f, 0f, 1f);
            float push = 1f - t * t * (3f - 2f * t);
            // The surface sits 0.05 below the near face. Only points beyond it move, and a full
            // push lands them on it.
            float surfaceZ = min.z - 0.05f;
            if (modelPoint.z > surfaceZ) {
                modelPoint.z += (surfaceZ - modelPoint.z) * push;
            }
            toModel.transformPosition(modelPoint);
        }
    }
}
