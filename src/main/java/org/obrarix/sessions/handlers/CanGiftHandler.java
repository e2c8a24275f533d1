/*
 * Answers a client's query on whether a catalog product may be sent as a gift. A product that
 * exists and is an item gets a reply of message 622 carrying its id and true.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.catalog.Catalog;
import org.obrarix.catalog.CatalogProduct;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class CanGiftHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        final int productId = request.readInt();

        // Check if the product exists and is an item
        final CatalogProduct product = Catalog.getInstance().getProduct(productId);
        // Unknown products and non-item products get no reply at all, rather than a false answer.
        if (product == null || !product.isItem())
            return;

        response.init(622);
        response.appendInt(product.id);
        response.appendBool(true);
        session.send(response);
    }
}
