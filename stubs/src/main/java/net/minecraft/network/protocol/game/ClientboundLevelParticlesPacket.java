// Stand-in for Minecraft's ClientboundLevelParticlesPacket: not the game, only what syrevel-relics calls.
// Particles the server asks a client to make: count of them spread around the point by the
// distances (or, with a count of 0, one particle moving along the distances scaled by the speed).
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;

public record ClientboundLevelParticlesPacket(ParticleOptions particle, double x, double y, double z,
        float xDist, float yDist, float zDist, float maxSpeed, int count) implements Packet<ClientGamePacketListener> {
}
