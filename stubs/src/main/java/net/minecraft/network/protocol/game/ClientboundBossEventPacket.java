// Stand-in for Minecraft's ClientboundBossEventPacket: not the game, only what syrevel-relics calls.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.BossEvent;

/** Shows (ADD), hides (REMOVE) or updates a boss bar on the client; name and progress as the bar had them. */
public record ClientboundBossEventPacket(UUID id, Operation operation, Component name, float progress) implements Packet<ClientGamePacketListener> {
    public enum Operation { ADD, REMOVE, UPDATE_PROGRESS }

    public static ClientboundBossEventPacket createAddPacket(BossEvent event) {
        return new ClientboundBossEventPacket(event.getId(), Operation.ADD, event.getName(), event.getProgress());
    }

    public static ClientboundBossEventPacket createRemovePacket(UUID id) {
        return new ClientboundBossEventPacket(id, Operation.REMOVE, null, 0.0F);
    }

    public static ClientboundBossEventPacket createUpdateProgressPacket(BossEvent event) {
        return new ClientboundBossEventPacket(event.getId(), Operation.UPDATE_PROGRESS, event.getName(), event.getProgress());
    }
}
