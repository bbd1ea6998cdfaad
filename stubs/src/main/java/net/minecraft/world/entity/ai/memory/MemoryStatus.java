// Stand-in for Minecraft's MemoryStatus: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity.ai.memory;

public enum MemoryStatus { VALUE_PRESENT, VALUE_ABSENT, REGISTERED }
