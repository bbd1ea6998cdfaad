// Stand-in for Minecraft's ClientboundPlayerAbilitiesPacket: not the game, only what syrevel-relics calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Abilities;

public record ClientboundPlayerAbilitiesPacket(boolean invulnerable, boolean isFlying, boolean canFly, boolean instabuild,
                                               float flyingSpeed, float walkingSpeed) implements Packet<ClientGamePacketListener> {
    public ClientboundPlayerAbilitiesPacket(Abilities abilities) {
        this(abilities.invulnerable, abilities.flying, abilities.mayfly, abilities.instabuild,
                abilities.getFlyingSpeed(), abilities.getWalkingSpeed());
    }
}
