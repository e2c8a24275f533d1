package org.obrarix.sessions.handlers;

import org.obrarix.catalog.Catalog;
import org.obrarix.catalog.CatalogProduct;
import org.obrarix.core.Logger;
import org.obrarix.items.GiftInfo;
import org.obrarix.items.Item;
import org.obrarix.items.ItemManager;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class OpenPresentHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        // Only the room owner may open presents in the room
        if (session.getRoomUser() == null || !session.getRoomUser().hasRoomOwner)
            return;

        // Check if the item exists
        final Item item = session.getRoomInstance().getItem(request.readInt());
        // Any item whose sprite starts with present_ counts as a present.
        if (item == null || !item.definition.sprite.startsWith("present_"))
            return;

        // At this point, we decide this user can be trusted and delete the present.
        session.getRoomInstance().pickupItem(item.id, session);
        // The box is removed before the gift info is looked up, so it is gone even when the info
        // or product below is missing.
        item.delete();
        session.getItemInventory().removeItem(item.id);

        // Retrieve the GiftInfo for this present
        final GiftInfo giftInfo = ItemManager.getInstance().getGiftInfoForItem(item.id);
        if (giftInfo == null) {
            Logger.getInstance().warning(session, String.format("Opening presentbox #%d failed: gift info missing!", item.id));
            return;
        }

        // Delete the GiftInfo
        giftInfo.delete();

        // Check if the product exists
        final CatalogProduct product = Catalog.getInstance().getProduct(giftInfo.productId);
        // The gift info is already deleted here, so nothing remains to retry from.
        if (product == null) {
            session.sendNotif("Invalid presentbox contents, contents have possibly expired.");
            return;
        }

        // Deliver the present to the user
        if (Catalog.getInstance().purchase(product, giftInfo.customData, session.getUser(), session.getUser().id, false, null)) {
            // No credits or pixels are taken when opening. Message 219 is sent only if the
            // purchase succeeded.
            response.init(219);
            response.appendInt(item.id);
            session.send(response);

            // Item products also get message 129 naming the type, definition id and name of the
            // contents.
            if (product.isItem()) {
                response.init(129);
                response.appendChr(product.getType());
                response.appendInt(product.itemDefinition.id);
                response.appendStr(product.itemDefinition.name);
                session.send(response);
            }
        }
    }
}
