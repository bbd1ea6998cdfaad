// Stand-in for Minecraft's ClientboundContainerSetSlotPacket: not the game, only what syrevel-relics calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

/** One slot of a menu changed on the server. */
public record ClientboundContainerSetSlotPacket(int containerId, int slot, ItemStack item) implements Packet<ClientGamePacketListener> {
}
