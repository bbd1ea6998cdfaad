// Stand-in for Minecraft's CombatTracker: not the game, only what syrevel-relics calls.
// The damage a mob took in its current fight, in order.
package net.minecraft.world.damagesource;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;

public class CombatTracker {
    private final LivingEntity mob;
    private final List<CombatEntry> entries = new ArrayList<>();
    private int lastDamageTime;

    public CombatTracker(LivingEntity mob) {
        this.mob = mob;
    }

    public void recordDamage(DamageSource source, float damage) {
        if (mob.tickCount - lastDamageTime > 300) entries.clear();
        entries.add(new CombatEntry(source, damage));
        lastDamageTime = mob.tickCount;
    }

    public List<CombatEntry> entries() { return entries; }

    public record CombatEntry(DamageSource source, float damage) {
    }
}
