// Stand-in for Minecraft's ColorTargetState: not the game, only what syrevel-relics calls.
package com.mojang.blaze3d.pipeline;

import java.util.Optional;

public record ColorTargetState(Optional<BlendFunction> blendFunction, int writeMask) {
    private static final int WRITE_ALL = 15;
    public static final ColorTargetState DEFAULT = new ColorTargetState(Optional.empty(), WRITE_ALL);

    public ColorTargetState(BlendFunction blendFunction) {
        this(Optional.of(blendFunction), WRITE_ALL);
    }
}
