// Stand-in for Minecraft's ServerGamePacketListenerImpl: not the game, only what syrevel-relics calls.
// The connection keeps what was sent to its player, in order.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.phys.EntityHitResult;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    private final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
        player.connection = this;
    }

    public ServerPlayer getPlayer() { return player; }

    /** Moves the player to the position (the client is told where it now stands). */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.snapTo(x, y, z, yRot, xRot);
    }

    public void send(Packet<?> packet) {
        sent.add(packet);
    }

    public List<Packet<?>> sentPackets() { return sent; }

    /** A click in the client's screen: the open menu, if it is still the one clicked, takes it and sends back what changed. */
    public void handleContainerClick(int containerId, int slotId, int button, ContainerInput input) {
        if (player.isSpectator() || player.containerMenu.containerId != containerId || !player.containerMenu.stillValid(player)) return;
        player.containerMenu.clicked(slotId, button, input, player);
        player.containerMenu.broadcastChanges();
    }

    /** The attack half of the interact packet: Fabric's AttackEntityCallback, then the attack unless a listener answered. */
    public void handleAttack(Entity target) {
        if (AttackEntityCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, target, null) == InteractionResult.PASS) {
            player.attack(target);
        }
    }

    /** The interact half: Fabric's UseEntityCallback, then the entity's own interaction unless a listener answered. */
    public InteractionResult handleInteract(Entity target, InteractionHand hand) {
        EntityHitResult hit = new EntityHitResult(target);
        InteractionResult result = UseEntityCallback.EVENT.invoker().interact(player, player.level(), hand, target, hit);
        return result == InteractionResult.PASS ? target.interact(player, hand, hit.getLocation()) : result;
    }
}
