// Stand-in for Minecraft's ClientboundMerchantOffersPacket: not the game, only what trading needs.
package net.minecraft.network.protocol.game;

import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.trading.MerchantOffer;

/** The offers of the merchant menu the server opened (copies), for the client's merchant menu. */
public record ClientboundMerchantOffersPacket(int containerId, List<MerchantOffer> offers) implements Packet<ClientGamePacketListener> {
}
