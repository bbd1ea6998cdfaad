// Stand-in for Minecraft's ServerBossEvent: not the game, only what syrevel-relics calls.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.world.BossEvent;

/**
 * A boss bar the server shows to the players added to it while it is visible: they are sent the
 * add, remove, progress and name packets, as the game does.
 */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private final Set<ServerPlayer> unmodifiablePlayers = Collections.unmodifiableSet(players);
    private boolean visible = true;

    public ServerBossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        super(id, name, color, overlay);
    }

    private void broadcast(ClientboundBossEventPacket packet) {
        if (visible) for (ServerPlayer player : players) player.connection.send(packet);
    }

    /**
     * This class broadcasts only progress and name changes, while the game's ServerBossEvent also
     * sends its players color, overlay and flag changes.
     */
    @Override public void setProgress(float progress) {
        if (progress != this.progress) {
            super.setProgress(progress);
            broadcast(ClientboundBossEventPacket.createUpdateProgressPacket(this));
        }
    }

    @Override public void setName(Component name) {
        if (!java.util.Objects.equals(name, this.name)) {
            super.setName(name);
            broadcast(ClientboundBossEventPacket.createUpdateNamePacket(this));
        }
    }

    public void addPlayer(ServerPlayer player) {
        if (players.add(player) && visible) player.connection.send(ClientboundBossEventPacket.createAddPacket(this));
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player) && visible) player.connection.send(ClientboundBossEventPacket.createRemovePacket(getId()));
    }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) {
        if (visible == this.visible) return;
        this.visible = visible;
        for (ServerPlayer player : players) {
            player.connection.send(visible ? ClientboundBossEventPacket.createAddPacket(this) : ClientboundBossEventPacket.createRemovePacket(getId()));
        }
    }

    public Collection<ServerPlayer> getPlayers() { return unmodifiablePlayers; }
}
