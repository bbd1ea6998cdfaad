// Stand-in for Minecraft's ServerItemCooldowns: not the game, only what syrevel-relics calls.
// A server player's cooldowns: each start and end is sent to the player's client.
package net.minecraft.server.level;

import net.minecraft.network.protocol.game.ClientboundCooldownPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemCooldowns;

public class ServerItemCooldowns extends ItemCooldowns {
    private final ServerPlayer player;

    public ServerItemCooldowns(ServerPlayer player) {
        this.player = player;
    }

    @Override
    protected void onCooldownStarted(Identifier group, int ticks) {
        if (player.connection != null) player.connection.send(new ClientboundCooldownPacket(group, ticks));
    }

    @Override
    protected void onCooldownEnded(Identifier group) {
        if (player.connection != null) player.connection.send(new ClientboundCooldownPacket(group, 0));
    }
}
