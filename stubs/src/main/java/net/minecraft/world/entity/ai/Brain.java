// Stand-in for Minecraft's Brain: not the game, only what syrevel-relics calls.
package net.minecraft.world.entity.ai;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

/** Memory slots of a brain-driven mob: only registered memory types hold values. */
public class Brain<E extends LivingEntity> {
    /**
     * Values carry no expiry in this stub, while the game wraps each memory in an expirable value
     * that can time out.
     */
    private final Map<MemoryModuleType<?>, Optional<?>> memories = new HashMap<>();

    public Brain(Collection<? extends MemoryModuleType<?>> memoryTypes) {
        for (MemoryModuleType<?> type : memoryTypes) memories.put(type, Optional.empty());
    }

    public boolean checkMemory(MemoryModuleType<?> type, MemoryStatus status) {
        Optional<?> value = memories.get(type);
        if (value == null) return false;
        return status == MemoryStatus.REGISTERED
                || (status == MemoryStatus.VALUE_PRESENT) == value.isPresent();
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        Optional<?> value = memories.get(type);
        if (value == null) throw new IllegalStateException("Unregistered memory fetched: " + type);
        return (Optional<U>) value;
    }

    public <U> void setMemory(MemoryModuleType<U> type, U value) {
        setMemory(type, Optional.ofNullable(value));
    }

    public <U> void setMemory(MemoryModuleType<U> type, Optional<? extends U> value) {
        if (memories.containsKey(type)) memories.put(type, value.map(v -> (Object) v));
    }

    public <U> void eraseMemory(MemoryModuleType<U> type) {
        setMemory(type, Optional.empty());
    }
}
