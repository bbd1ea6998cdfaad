// Stand-in for Minecraft's ClientboundContainerSetContentPacket: not the game, only what syrevel-relics calls.
package net.minecraft.network.protocol.game;

import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

/** Every slot of a menu and its carried stack, sent when the server's menu starts syncing. */
public record ClientboundContainerSetContentPacket(int containerId, List<ItemStack> items, ItemStack carriedItem)
        implements Packet<ClientGamePacketListener> {
}
