/*
 * Feeds light sources reported by BroomLightSources into LambDynamicLights, whose initializer hook
 * registers a client tick listener. At the end of each client tick the listener collects the
 * current sources, keys them, creates and registers a Lamp for each new key, updates the light of
 * lamps it already tracks and unregisters lamps whose key has vanished. Each Lamp answers the
 * dynamic-lights engine from its current light: the level at a block, a bounding box, and whether
 * the light changed since it was last asked.
 */
package com.syrevel.relics.compat;

import com.syrevel.relics.client.BroomLightField;
import com.syrevel.relics.client.BroomLightSources;

import dev.lambdaurora.lambdynlights.api.DynamicLightsContext;
import dev.lambdaurora.lambdynlights.api.DynamicLightsInitializer;
import dev.lambdaurora.lambdynlights.api.behavior.DynamicLightBehavior;
import dev.lambdaurora.lambdynlights.api.behavior.DynamicLightBehaviorManager;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

public final class BroomDynamicLights implements DynamicLightsInitializer {
    /**
     * Tracked lamps by source key; every entry is also registered with the behavior manager.
     */
    private final Map<Long, Lamp> lights = new HashMap<>();
    /**
     * Level the lamps belong to, compared by reference to spot a level change or disconnect.
     */
    private Object world;

    @Override public void onInitializeDynamicLights(DynamicLightsContext context) {
        DynamicLightBehaviorManager manager = context.dynamicLightBehaviorManager();
        ClientTickEvents.END_CLIENT_TICK.register((Minecraft minecraft) -> {
            // On any level change, including to or from none, every lamp is flagged removed and
            // unregistered before the map is cleared.
            if (world != minecraft.level) {
                lights.values().forEach(light -> {
                    light.removed = true;
                    manager.remove(light);
                });
                lights.clear();
                world = minecraft.level;
            }
            if (minecraft.level == null || minecraft.player == null) return;
            Map<Long, BroomLightSources.Source> present = new HashMap<>();
            // Sources sharing a key collapse to the last one collected.
            for (BroomLightSources.Source source : BroomLightSources.collect(minecraft)) {
                present.put(source.key(), source);
            }
            for (var entry : present.entrySet()) {
                Long key = entry.getKey();
                BroomLightSources.Source source = entry.getValue();
                Lamp light = lights.get(key);
                if (light == null) {
                    // Meteor sources get a plain Lamp and every other kind a FastLamp carrying the
                    // FastLight marker; the type is fixed at creation.
                    light = source.kind() == BroomLightSources.Kind.METEOR
                        ? new Lamp(source)
                        : new FastLamp(source);
                    lights.put(key, light);
                    manager.add(light);
                } else {
                    // An existing lamp only swaps in the new light; its kind stays what it was
                    // created with.
                    light.source = source.light();
                }
            }
            lights.entrySet().removeIf(entry -> {
                if (present.containsKey(entry.getKey())) return false;
                entry.getValue().removed = true;
                manager.remove(entry.getValue());
                return true;
            });
        });
    }

    public interface FastLight {}

    private static class Lamp implements DynamicLightBehavior {
        /**
         * Written on the tick and volatile so other threads querying the lamp see the latest
         * light.
         */
        private volatile BroomLightField.Light source;
        private BroomLightField.Light previous;
        private final BroomLightSources.Kind kind;
        private volatile boolean removed;

        private Lamp(BroomLightSources.Source source) {
            this.source = source.light();
            this.kind = source.kind();
        }

        @Override
        public double lightAtPos(BlockPos pos, double intensityRatio) {
            // Samples the light at the block's centre.
            return this.source.at(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        }

        @Override
        public BoundingBox getBoundingBox() {
            // Reads the light once so all six bounds come from the same value.
            BroomLightField.Light light = this.source;
            // For example a meteor at x = 10.3 with radius 6.2 gets padding 7 and spans x from 10
            // - 7 = 3 to 11 + 7 = 18.
            int padding = switch (this.kind) {
                case LANTERN -> 4;
                case DAYSTAR, METEOR -> Mth.ceil(light.radius());
                case OTHER -> 0;
            };
            return new BoundingBox(
                Mth.floor(light.x()) - padding,
                Mth.floor(light.y()) - padding,
                Mth.floor(light.z()) - padding,
                Mth.ceil(light.x()) + padding,
                Mth.ceil(light.y()) + padding,
                Mth.ceil(light.z()) + padding
            );
        }

        @Override
        public boolean hasChanged() {
            BroomLightField.Light current = this.source;
            // Returns true once per new light value, including the first call, since previous
            // starts null.
            if (current.equals(this.previous)) return false;
            this.previous = current;
            return true;
        }

        @Override
        public boolean isRemoved() {
            return this.removed;
        }
    }

    private static final class FastLamp extends Lamp implements FastLight {
        private FastLamp(BroomLightSources.Source source) {
            super(source);
        }
    }
}
