// Stand-in for Fabric API's LevelRenderEvents: not the game, only what syrevel-relics calls.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/** Hooks into the level renderer's frame: after extraction, while collecting submits, around terrain. */
public final class LevelRenderEvents {
    public static final Event<EndExtraction> END_EXTRACTION = EventFactory.createArrayBacked(EndExtraction.class,
            listeners -> context -> {
                for (EndExtraction listener : listeners) listener.endExtraction(context);
            });
    public static final Event<CollectSubmits> COLLECT_SUBMITS = EventFactory.createArrayBacked(CollectSubmits.class,
            listeners -> context -> {
                for (CollectSubmits listener : listeners) listener.collectSubmits(context);
            });
    public static final Event<AfterOpaqueTerrain> AFTER_OPAQUE_TERRAIN = EventFactory.createArrayBacked(AfterOpaqueTerrain.class,
            listeners -> context -> {
                for (AfterOpaqueTerrain listener : listeners) listener.afterOpaqueTerrain(context);
            });
    public static final Event<BeforeTranslucentTerrain> BEFORE_TRANSLUCENT_TERRAIN = EventFactory.createArrayBacked(
            BeforeTranslucentTerrain.class,
            listeners -> context -> {
                for (BeforeTranslucentTerrain listener : listeners) listener.beforeTranslucentTerrain(context);
            });
    public static final Event<AfterTranslucentTerrain> AFTER_TRANSLUCENT_TERRAIN = EventFactory.createArrayBacked(
            AfterTranslucentTerrain.class,
            listeners -> context -> {
                for (AfterTranslucentTerrain listener : listeners) listener.afterTranslucentTerrain(context);
            });

    private LevelRenderEvents() {
    }

    @FunctionalInterface
    public interface EndExtraction {
        void endExtraction(LevelExtractionContext context);
    }

    @FunctionalInterface
    public interface CollectSubmits {
        void collectSubmits(LevelRenderContext context);
    }

    @FunctionalInterface
    public interface AfterOpaqueTerrain {
        void afterOpaqueTerrain(LevelRenderContext context);
    }

    @FunctionalInterface
    public interface BeforeTranslucentTerrain {
        void beforeTranslucentTerrain(LevelRenderContext context);
    }

    @FunctionalInterface
    public interface AfterTranslucentTerrain {
        void afterTranslucentTerrain(LevelRenderContext context);
    }
}
