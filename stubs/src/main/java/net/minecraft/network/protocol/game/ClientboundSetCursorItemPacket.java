// Stand-in for Minecraft's ClientboundSetCursorItemPacket: not the game, only what syrevel-relics calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

/** The stack the player carries on the cursor of the open menu changed on the server. */
public record ClientboundSetCursorItemPacket(ItemStack contents) implements Packet<ClientGamePacketListener> {
}
