// Stand-in for Minecraft's ItemCooldowns: not the game, only what syrevel-relics calls.
// Cooldowns per group (the item id), counted against this holder's own tick counter.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Times cooldowns per group against its own tick count, and each tick ends the cooldowns that have
 * expired.
 */
public class ItemCooldowns {
    private final Map<Identifier, CooldownInstance> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(ItemStack stack) {
        return getCooldownPercent(stack, 0.0F) > 0.0F;
    }

    public float getCooldownPercent(ItemStack stack, float partialTick) {
        CooldownInstance cooldown = cooldowns.get(getCooldownGroup(stack));
        if (cooldown == null) return 0.0F;
        float total = cooldown.endTime - cooldown.startTime;
        float left = cooldown.endTime - (tickCount + partialTick);
        return Math.clamp(left / total, 0.0F, 1.0F);
    }

    public void tick() {
        tickCount++;
        for (var entry : java.util.List.copyOf(cooldowns.entrySet())) {
            if (entry.getValue().endTime <= tickCount) {
                cooldowns.remove(entry.getKey());
                onCooldownEnded(entry.getKey());
            }
        }
    }

    public Identifier getCooldownGroup(ItemStack stack) {
        // Groups only by item id, unlike the game, which first uses a group named in the stack's
        // use-cooldown component.
        return BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    public void addCooldown(ItemStack stack, int ticks) {
        addCooldown(getCooldownGroup(stack), ticks);
    }

    public void addCooldown(Identifier group, int ticks) {
        cooldowns.put(group, new CooldownInstance(tickCount, tickCount + ticks));
        onCooldownStarted(group, ticks);
    }

    public void removeCooldown(Identifier group) {
        if (cooldowns.remove(group) != null) onCooldownEnded(group);
    }

    protected void onCooldownStarted(Identifier group, int ticks) {}

    protected void onCooldownEnded(Identifier group) {}

    record CooldownInstance(int startTime, int endTime) {}
}
