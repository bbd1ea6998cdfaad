// Stand-in for Minecraft's BlockParticleOption: not the game, only what syrevel-relics calls.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public record BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) implements ParticleOptions {
    @Override public ParticleType<BlockParticleOption> getType() { return type; }
}
