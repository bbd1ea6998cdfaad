// Stand-in for Minecraft's SamplerCache: not the game, only what syrevel-relics calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import java.util.HashMap;
import java.util.Map;

public class SamplerCache {
    private final Map<GpuSampler, GpuSampler> samplers = new HashMap<>();

    private GpuSampler getSampler(AddressMode u, AddressMode v, FilterMode min, FilterMode mag) {
        return samplers.computeIfAbsent(new GpuSampler(u, v, min, mag), sampler -> sampler);
    }

    public GpuSampler getRepeat(FilterMode filter) {
        return getSampler(AddressMode.REPEAT, AddressMode.REPEAT, filter, filter);
    }

    public GpuSampler getClampToEdge(FilterMode filter) {
        return getSampler(AddressMode.CLAMP_TO_EDGE, AddressMode.CLAMP_TO_EDGE, filter, filter);
    }
}
