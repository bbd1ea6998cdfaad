// Stand-in for Minecraft's MobEffectInstance: not the game, only what syrevel-relics calls.
// An effect with its remaining duration (ticks; -1 is infinite) and amplifier.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;

    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect) { this(effect, 0, 0); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration) { this(effect, duration, 0); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = Math.clamp(amplifier, 0, 255);
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }
    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public Holder<MobEffect> getEffect() { return effect; }
    public int getAmplifier() { return amplifier; }
    public int getDuration() { return duration; }
    public boolean isVisible() { return visible; }
    public boolean isInfiniteDuration() { return duration == INFINITE_DURATION; }
    public boolean is(Holder<MobEffect> effect) { return this.effect.is(effect); }

    /** Takes the stronger amplifier, or the longer duration at the same amplifier; true if anything changed. */
    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        // When a stronger effect replaces a weaker one that would last longer, Minecraft keeps the
        // weaker one as a hidden effect and returns to it once the stronger one ends; this stub
        // drops it.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && isShorterDurationThan(other)) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient) { ambient = other.ambient; changed = true; }
        if (other.visible != visible) { visible = other.visible; changed = true; }
        if (other.showIcon != showIcon) { showIcon = other.showIcon; changed = true; }
        return changed;
    }

    private boolean isShorterDurationThan(MobEffectInstance other) {
        return !isInfiniteDuration() && (duration < other.duration || other.isInfiniteDuration());
    }

    /** One tick on the server: acts when due and counts down; false once the effect has run out. */
    public boolean tickServer(ServerLevel level, LivingEntity entity, Runnable onUpdate) {
        if (duration == 0) return false;
        // For an infinite effect, Minecraft tests the entity's tickCount here rather than -1. It
        // also runs onUpdate, which this stub ignores.
        if (effect.value().shouldApplyEffectTickThisTick(duration, amplifier) && !effect.value().applyEffectTick(level, entity, amplifier)) return false;
        if (!isInfiniteDuration()) duration--;
        return duration != 0;
    }

    public void onEffectStarted(LivingEntity entity) { effect.value().onEffectStarted(entity, amplifier); }

    @Override
    public String toString() {
        return effect.unwrapKey().map(k -> k.identifier().toString()).orElse("effect") + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
