// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; carries custom payloads out, and
// handles the few game packets the client sends here (hotbar slot, trade pick, slot click, menu closed).
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.network.protocol.game.ServerboundSelectTradePacket;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.MerchantMenu;
import net.neoforged.neoforge.network.PacketDistributor;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        if (packet instanceof ClientboundCustomPayloadPacket custom) {
            PacketDistributor.sendToPlayer(player, custom.payload());
            return;
        }
        throw new UnsupportedOperationException("The stand-in server only sends custom payloads, not " + packet);
    }

    /** A game packet from the client, handled at once (the game handles it at the start of the next server tick). */
    public void standinHandle(Packet<?> packet) {
        switch (packet) {
            case ServerboundSetCarriedItemPacket p -> handleSetCarriedItem(p);
            case ServerboundSelectTradePacket p -> handleSelectTrade(p);
            case ServerboundContainerClickPacket p -> handleContainerClick(p);
            case ServerboundContainerClosePacket p -> handleContainerClose(p);
            default -> throw new UnsupportedOperationException("The stand-in server does not handle " + packet);
        }
    }

    public void handleSetCarriedItem(ServerboundSetCarriedItemPacket packet) {
        if (packet.slot() >= 0 && packet.slot() < 9) {
            if (player.getInventory().selected != packet.slot() && player.getUsedItemHand() == InteractionHand.MAIN_HAND) {
                player.stopUsingItem();
            }
            player.getInventory().selected = packet.slot();
        }
    }

    public void handleSelectTrade(ServerboundSelectTradePacket packet) {
        if (player.containerMenu instanceof MerchantMenu menu && menu.stillValid(player)) {
            menu.setSelectionHint(packet.item());
            menu.tryMoveItems(packet.item());
        }
    }

    public void handleContainerClick(ServerboundContainerClickPacket packet) {
        if (!player.isSpectator() && player.containerMenu.containerId == packet.containerId() && player.containerMenu.stillValid(player)) {
            player.containerMenu.clicked(packet.slotNum(), packet.buttonNum(), packet.clickType(), player);
            player.containerMenu.broadcastChanges();
        }
    }

    /** The client closed its menu: the server player's open menu closes too (its removed runs here). */
    public void handleContainerClose(ServerboundContainerClosePacket packet) {
        player.doCloseContainer();
    }
}
