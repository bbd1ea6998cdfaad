// Stand-in for Minecraft's MemoryModuleType: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.world.entity.LivingEntity;

public final class MemoryModuleType<U> {
    public static final MemoryModuleType<LivingEntity> ATTACK_TARGET = new MemoryModuleType<>("attack_target");

    private final String name;

    private MemoryModuleType(String name) { this.name = name; }

    @Override
    public String toString() { return "minecraft:" + name; }
}
