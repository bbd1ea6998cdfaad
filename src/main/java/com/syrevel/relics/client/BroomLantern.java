/*
 * Draws a lantern attachment from a JSON model resource, split into parts fixed to the broom
 * handle and parts that swing below a ring on it, with the window panes drawn again through an
 * emissive texture. submit reloads the geometry whenever the block state model set object changes,
 * looks up swing state for the holder in a bounded least-recently-used map, drives two springs
 * from the holder's or ridden broom's velocity and acceleration, and turns the result into a
 * rotation about the handle ring. The swung pose is then handed to BroomLanternLight.capture so
 * the dynamic light follows the drawn lantern, and a camera-facing halo is submitted. Shadow
 * passes reuse the stored orientation instead of advancing the springs.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.SyrevelRelics;
import com.syrevel.relics.client.render.item.GoheiAnimationClock;
import com.syrevel.relics.client.render.item.GoheiShaderCompat;
import com.syrevel.relics.client.render.item.GoheiSpring;
import com.syrevel.relics.entity.RideableBroomEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** renders the lantern attachment hanging from the broom handle, swaying with
 * the holder's motion and glowing through its window panes */
public final class BroomLantern {

    /**
     * per-draw inputs; lightOwner is the entity under which BroomLanternLight files the captured
     * position, and it may differ from the holder.
     */
    public record Snapshot(
            LivingEntity holder,
            ItemDisplayContext mode,
            int seed,
            int world,
            int bend,
            double time,
            Entity lightOwner) {
        public Snapshot(
                LivingEntity holder,
                ItemDisplayContext mode,
                int seed,
                int world,
                int bend,
                double time
        ) {
            // without an explicit light owner the holder owns the light.
            this(holder, mode, seed, world, bend, time, holder);
        }
    }

    public interface Access {
        void broom$lantern(Snapshot snapshot);
    }

    /**
     * swing state is kept apart per world, holder (or seed when there is no holder) and display
     * mode, so first- and third-person draws of one holder never share springs.
     */
    private record Key(int world, int holder, ItemDisplayContext mode) {}

    /**
     * points are in block units (model pixels divided by 16), the normal is unit length, and uv
     * holds u0, v0, u1, v1 as fractions of the texture.
     */
    private record Face(Vector3f[] points, Vector3f normal, float[] uv) {}

    /**
     * fixed parts are drawn before the swing rotation; luminous parts are always lit at full
     * brightness and are drawn a second time with the emission texture.
     */
    private record Part(boolean fixed,
                        boolean luminous,
                        List<Face> faces) {}

    private static final Identifier TEXTURE = SyrevelRelics.id("textures/item/broom_lantern.png");
    private static final Identifier EMISSION = SyrevelRelics.id("textures/item/broom_lantern_e.png");
    /**
     * lantern model-space point that ends up on the handle ring: submit translates by its negation
     * after rotating and scaling.
     */
    private static final Vector3f PIVOT = new Vector3f(0.6125f, 1.929375f, 0.5f);
    /**
     * model-space point whose transformed position is stored as the light position and around
     * which the halo is centred.
     */
    static final Vec3 LIGHT_CENTER = new Vec3(0.6125, 1.61375, 0.5);
    // model-space point on the handle the lantern swings about
    private static final Vector3f HANDLE_RING = new Vector3f(0.5f, 1.870625f, 0.5f);

    /**
     * per-key swing state; the clock supplies the frame delta and the two springs smooth the
     * sideways lean on x and z.
     */
    private static final class Inertia {
        final GoheiAnimationClock clock = new GoheiAnimationClock();
        final GoheiSpring x = new GoheiSpring();
        final GoheiSpring z = new GoheiSpring();
        Vec3 velocity = Vec3.ZERO;
        /**
         * false until the first frame with a positive delta, so that frame uses zero acceleration
         * rather than the jump from Vec3.ZERO to the current velocity.
         */
        boolean initialized;
        float swayX;
        float swayZ;
        // last computed lantern orientation, reused on shadow passes
        Quaternionf orientation = new Quaternionf();
    }

    /**
     * access-ordered (third argument true), so the first key in iteration order is the least
     * recently used one, which submit evicts once the map exceeds 128 entries.
     */
    private static final Map<Key, Inertia> STATES =
            new LinkedHashMap<>(128, 0.75f, true);
    /**
     * identity of the model set seen at the last successful load; a different object means
     * resources were reloaded.
     */
    private static Object modelGeneration;
    private static List<Part> parts = List.of();

    private static Vector3f vec(JsonArray array) {
        return new Vector3f(
                array.get(0).getAsFloat(),
                array.get(1).getAsFloat(),
                array.get(2).getAsFloat());
    }

    /**
     * a missing axis key means no rotation about that axis.
     */
    private static float rad(JsonObject o, String key) {
        return o.has(key) ? (float) Math.toRadians(o.get(key).getAsFloat()) : 0f;
    }

    private static void load() {
        Object generation = Minecraft.getInstance().getModelManager().getBlockStateModelSet();
        // compared by identity; an empty part list forces another load even when the model set is
        // unchanged.
        if (generation == modelGeneration && !parts.isEmpty()) {
            return;
        }
        List<Part> loaded = new ArrayList<>();
        try (var reader = Minecraft.getInstance().getResourceManager()
                .getResourceOrThrow(SyrevelRelics.id("models/item/broom_lantern_attachment.json"))
                .openAsReader()) {
            var root = JsonParser.parseReader(reader).getAsJsonObject();
            for (JsonElement element : root.getAsJsonArray("elements")) {
                var object = element.getAsJsonObject();
                var from = vec(object.getAsJsonArray("from"));
                var to = vec(object.getAsJsonArray("to"));
                // give flat elements a little thickness
                for (int axis = 0; axis < 3; axis++) {
                    // example: a pane with from.z = to.z = 8 becomes 7.992 to 8.008, so its north
                    // and south faces keep nonzero area and pass the degenerate-face check further
                    // down.
                    if (Math.abs(to.get(axis) - from.get(axis)) < 1.0e-6f) {
                        from.setComponent(axis, from.get(axis) - 0.008f);
                        to.setComponent(axis, to.get(axis) + 0.008f);
                    }
                }
                var transform = new Matrix4f();
                if (object.has("rotation")) {
                    var rotation = object.getAsJsonObject("rotation");
                    var origin = vec(rotation.getAsJsonArray("origin"));
                    // rotates about the element's origin in pixel units, applying x, then y, then
                    // z to each point, before the division by 16.
                    transform.translate(origin)
                            .rotateZ(rad(rotation, "z"))
                            .rotateY(rad(rotation, "y"))
                            .rotateX(rad(rotation, "x"))
                            .translate(new Vector3f(origin).negate());
                }
                var faces = new ArrayList<Face>();
                for (var face : object.getAsJsonObject("faces").entrySet()) {
                    float x0 = from.x, y0 = from.y, z0 = from.z;
                    float x1 = to.x, y1 = to.y, z1 = to.z;
                    // corners run top-left, bottom-left, bottom-right, top-right as seen from
                    // outside, which both the outward normal and the uv assignment in draw depend
                    // on; the default covers "down" and any unrecognised key.
                    float[][] p = switch (face.getKey()) {
                        case "north" -> new float[][]{
                                {x1, y1, z0}, {x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}
                        };
                        case "south" -> new float[][]{
                                {x0, y1, z1}, {x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}
                        };
                        case "east" -> new float[][]{
                                {x1, y1, z1}, {x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}
                        };
                        case "west" -> new float[][]{
                                {x0, y1, z0}, {x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}
                        };
                        case "up" -> new float[][]{
                                {x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}
                        };
                        default -> new float[][]{
                                {x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}
                        };
                    };
                    var vertices = new Vector3f[4];
                    for (int i = 0; i < 4; i++) {
                        vertices[i] = transform.transformPosition(new Vector3f(p[i])).div(16f);
                    }
                    // cross product of the first corner's two edges; with the corner order above
                    // it points outward, e.g. a north face yields a normal along -z.
                    var normal = new Vector3f(vertices[1]).sub(vertices[0])
                            .cross(new Vector3f(vertices[2]).sub(vertices[0]));
                    // faces collapsed to zero area by the rotation or the element bounds are
                    // dropped instead of producing a NaN normal.
                    if (normal.lengthSquared() < 1.0e-12f) {
                        continue;
                    }
                    normal.normalize();
                    // a face without a uv array throws here and fails the whole load through the
                    // catch below.
                    var uvArray = face.getValue().getAsJsonObject().getAsJsonArray("uv");
                    faces.add(new Face(
                            vertices,
                            normal,
                            new float[]{
                                    uvArray.get(0).getAsFloat() / 16f,
                                    uvArray.get(1).getAsFloat() / 16f,
                                    uvArray.get(2).getAsFloat() / 16f,
                                    uvArray.get(3).getAsFloat() / 16f
                            }));
                }
                String name = object.get("name").getAsString();
                // rings and connectors stay fixed to the handle; the window panes glow
                loaded.add(new Part(
                        name.startsWith("metal_ring_") || name.startsWith("connector_"),
                        name.startsWith("hex_light_window_"),
                        List.copyOf(faces)));
            }
        } catch (Exception error) {
            // parts and modelGeneration stay as they were, so the next submit attempts the load
            // again.
            throw new IllegalStateException("Cannot load broom lantern attachment", error);
        }
        parts = List.copyOf(loaded);
        modelGeneration = generation;
        // cached springs refer to the old geometry, so every holder restarts from rest after a
        // reload.
        STATES.clear();
    }

    public static void submit(
            Snapshot s,
            PoseStack pose,
            SubmitNodeCollector queue,
            int light,
            int overlay
    ) {
        if (s == null) {
            return;
        }
        load();

        // with no holder the seed stands in for the entity id, so separate stand-alone draws can
        // still keep separate state.
        var key = new Key(s.world, s.holder == null ? s.seed : s.holder.getId(), s.mode);
        var state = STATES.computeIfAbsent(key, ignored -> new Inertia());
        // computeIfAbsent has just touched the current key, making it the most recent, so eviction
        // never removes the state about to be used.
        if (STATES.size() > 128) {
            STATES.remove(STATES.keySet().iterator().next());
        }

        // GUI and item-frame draws get a still lantern with no spring motion.
        boolean staticDisplay = s.mode == ItemDisplayContext.GUI || s.mode == ItemDisplayContext.FIXED;
        boolean shadow = GoheiShaderCompat.isShadowPass();
        // springs only advance when this delta is positive.
        double dt = state.clock.advance(s.time, shadow);

        pose.pushPose();
        // bent brooms draw the attachment smaller, scaled about the item centre
        if (s.bend != 0) {
            // scales by 0.65 about the item centre (0.5, 0.5, 0.5) so the attachment shrinks in
            // place.
            pose.translate(0.5, 0.5, 0.5);
            pose.scale(0.65f, 0.65f, 0.65f);
            pose.translate(-0.5, -0.5, -0.5);
        }
        // fixed parts first, then swing the rest about the handle ring
        pose.translate(0, -0.224375f, 0);
        // fixed parts take the pose before the handle-ring translation, so they never swing.
        draw(parts, true, false, pose, queue, light, overlay, false);
        // the origin now sits on the handle ring, so the rotation applied next pivots the lantern
        // about it.
        pose.translate(HANDLE_RING.x, HANDLE_RING.y, HANDLE_RING.z);

        if (staticDisplay) {
            // straight down is always pushed to the 55 degree limit by avoidShaft, so static
            // displays show the lantern tilted toward +x.
            var down = new Vector3f(0, -1, 0);
            avoidShaft(down);
            pose.mulPose(new Quaternionf().rotationTo(new Vector3f(0, -1, 0), down));
        } else {
            if (!shadow) {
                // a holder riding a broom takes the broom's motion instead of its own.
                var velocity = s.holder == null
                        ? Vec3.ZERO
                        : s.holder.getVehicle() instanceof RideableBroomEntity broom
                        ? broom.getDeltaMovement()
                        : s.holder.getDeltaMovement();
                if (dt > 0) {
                    // acceleration is the velocity change divided by the delta, with the delta
                    // floored at 0.008; a 0.1 change over 0.004 gives 12.5 instead of 25, damping
                    // spikes from very short frames.
                    var acceleration = state.initialized
                            ? velocity.subtract(state.velocity).scale(1.0 / Math.max(dt, 0.008))
                            : Vec3.ZERO;
                    // the spring target leans against motion and acceleration, clamped to ±0.5;
                    // e.g. velocity.x 0.5 with no acceleration targets -0.06.
                    state.swayX = state.x.advance((float) Math.clamp(
                            -acceleration.x * 0.16 - velocity.x * 0.12, -0.5, 0.5), dt);
                    state.swayZ = state.z.advance((float) Math.clamp(
                            -acceleration.z * 0.16 - velocity.z * 0.12, -0.5, 0.5), dt);
                    state.velocity = velocity;
                    state.initialized = true;
                }
                // sway is the horizontal part of the hanging direction; a full 0.5 lean tilts it
                // about 26.6 degrees from vertical.
                var down = new Vector3f(state.swayX, -1f, state.swayZ).normalize();
                boolean firstPerson = s.mode == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                        || s.mode == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND;
                // camera-space hands render first-person items without the camera rotation in the
                // pose, so the direction is rotated by the inverse camera rotation and the inverse
                // model-view matrix to match.
                if (firstPerson && GoheiShaderCompat.usesCameraSpaceHands()) {
                    // camera-space hands: bring the world direction into the same space
                    var physical = new Quaternionf(Minecraft.getInstance().gameRenderer
                            .getMainCamera().rotation()).conjugate();
                    physical.transform(down);
                    new Matrix4f(RenderSystem.getModelViewStack()).invert().transformDirection(down);
                }
                // world direction into the lantern's local space
                new Matrix4f(pose.last().pose()).invert().transformDirection(down).normalize();
                avoidShaft(down);
                // stored so shadow passes, which skip this block, draw the same orientation.
                state.orientation.rotationTo(new Vector3f(0, -1, 0), down);
            }
            pose.mulPose(state.orientation);
        }
        // shrinks the swinging parts to 0.85 and moves PIVOT onto the handle ring.
        pose.scale(0.85f, 0.85f, 0.85f);
        pose.translate(-PIVOT.x, -PIVOT.y, -PIVOT.z);
        // the pose with the swing applied, so the light follows the drawn lantern
        BroomLanternLight.capture(s, pose);
        draw(parts, false, false, pose, queue, light, overlay, false);

        if (!shadow) {
            // luminous parts again with the emissive render type; shadow passes skip this.
            draw(parts, false, true, pose, queue,
                    LightTexture.FULL_BRIGHT, overlay, true);
        }
        boolean softGlow = SoftGlow.enabled();
        // the halo appears only on moving displays outside shadow passes, and in first person only
        // when soft glow is enabled.
        if (!staticDisplay && !shadow && (softGlow || !s.mode.firstPerson())) {
            var camera = SoftGlow.billboard(Minecraft.getInstance().gameRenderer.getMainCamera().rotation());
            // camera axes expressed in the lantern's local space
            var inverse = new Matrix4f(pose.last().pose()).invert();
            var right = inverse.transformDirection(new Vector3f((float) camera.right().x, (float) camera.right().y, (float) camera.right().z)).normalize();
            var up = inverse.transformDirection(new Vector3f((float) camera.up().x, (float) camera.up().y, (float) camera.up().z)).normalize();
            var bill = new SoftGlow.Billboard(new Vec3(right.x, right.y, right.z), new Vec3(up.x, up.y, up.z));
            // offsets the halo centre from LIGHT_CENTER by 0.18 units along the billboard normal.
            var center = LIGHT_CENTER.add(bill.normal().normalize().scale(4.5 / 25.0));
            if (softGlow) {
                // both branches use the same centre and the sizes 0.38 and 0.39 along right and
                // up; only the layer and tint handling differ.
                queue.order(1).submitCustomGeometry(pose, SoftGlow.layer(), (shaderPose, buffer) ->
                        bill.halo(shaderPose, buffer, center, 9.5 / 25.0, 9.75 / 25.0, 0xFFD487, 120));
            } else {
                queue.order(1).submitCustomGeometry(
                        pose, BroomEffectSprites.layer(), (shaderPose, buffer) ->
                        BroomEffectSprites.quad(shaderPose, buffer, center,
                                bill.right().scale(9.5 / 25.0), bill.up().scale(9.75 / 25.0),
                                SoftGlow.tint(0xFFD487, 100), BroomEffectSprites.Tile.HALO));
            }
        }
        pose.popPose();
    }

    /** keeps the hanging direction at least 55 degrees away from straight down */
    private static void avoidShaft(Vector3f down) {
        // example: straight down (0, -1, 0) has vertical 1, above cos 55° ≈ 0.574, and becomes
        // (0.819, -0.574, 0).
        float maximumAngle = (float) Math.toRadians(55.0);
        float vertical = -down.y;
        if (vertical <= Math.cos(maximumAngle)) {
            return;
        }
        var horizontal = new Vector3f(down.x, 0, down.z);
        // a nearly vertical direction has no usable horizontal part, so +x is chosen for the lean.
        if (horizontal.lengthSquared() < 1.0e-4f) {
            horizontal.set(1, 0, 0);
        }
        horizontal.normalize().mul((float) Math.sin(maximumAngle));
        down.set(horizontal.x, -(float) Math.cos(maximumAngle), horizontal.z);
    }

    private static void draw(
            List<Part> geometry,
            boolean fixed,
            boolean emission,
            PoseStack pose,
            SubmitNodeCollector queue,
            int light,
            int overlay,
            boolean glow
    ) {
        // glow draws use the eyes render type with the emission texture; every other draw uses the
        // cutout type with the base texture.
        var type = glow ? RenderTypes.eyes(EMISSION) : RenderTypes.entityCutout(TEXTURE);
        queue.submitCustomGeometry(pose, type, (entry, buffer) -> {
            for (var part : geometry) {
                // a pass draws only parts whose fixed flag matches, and the emission pass further
                // keeps only luminous parts.
                if (part.fixed != fixed || (emission && !part.luminous)) {
                    continue;
                }
                for (var face : part.faces) {
                    for (int vertex = 0; vertex < 4; vertex++) {
                        var point = face.points[vertex];
                        buffer.addVertex(entry, point).setColor(0xFFFFFFFF)
                                .setUv(face.uv[vertex < 2 ? 0 : 2], face.uv[vertex == 0 || vertex == 3 ? 1 : 3])
                                .setOverlay(overlay)
                                .setLight(part.luminous ? LightTexture.FULL_BRIGHT : light)
                                .setNormal(entry, face.normal);
                    }
                }
            }
        });
    }

    private BroomLantern() {}
}
