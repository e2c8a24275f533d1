/*
 * Handles a catalog purchase. It checks that the product exists and belongs to the requested page,
 * that the page is visible and open to the user's role level, and that the user can afford it.
 * Only after Catalog.purchase succeeds are credits and pixels deducted, the balances resent and
 * saved, and confirmation message 67 sent.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.catalog.Catalog;
import org.obrarix.catalog.CatalogProduct;
import org.obrarix.core.Logger;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class PurchaseProductHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        final int pageId = request.readInt();
        final int productId = request.readInt();
        final String customData = request.readStr();

        // Check if the product exists
        final CatalogProduct product = Catalog.getInstance().getProduct(productId);
        // A product with no loaded page is treated and logged the same way as a missing one.
        if (product == null || product.page == null) {
            Logger.getInstance().warning(this, String.format("User #%d tried to buy purchase product #%d from the Catalog, which is not existent / not available to this user.", session.getUser().id, productId));
            return;
        }

        // Check if the product is available for the session user
        if (product.pageId != pageId
         || !product.page.isVisible
         || product.page.minAccessLevel > session.getUser().role.level) {
            // This branch is reached when the client names a page other than the product's, when
            // the page is hidden, or when its minAccessLevel exceeds the user's role level, e.g. 2
            // against 1.
            Logger.getInstance().warning(this, String.format("User #%d tried to buy purchase product #%d from the Catalog, which is not existent / not available to this user.", session.getUser().id, productId));
            return;
        }

        // Check if the user has enough credits / pixels
        if (product.costCredits > session.getUser().credits)
            return;

        // Each currency is checked separately, and a shortfall in either returns without any
        // message to the client.
        if (product.costPixels > session.getUser().pixels)
            return;

        // At this point, we can purchase the product for the user
        if (!Catalog.getInstance().purchase(product, customData, session.getUser(), session.getUser().id, false, null)) {
            session.sendNotif(String.format("Purchase of catalog product #%d failed. Please try again in a few minutes. If this keeps happening, please contact Support via the Yellow Questionmark on the left of your screen.", product.id));
            return;
        }

        // Deduction comes only after a successful purchase, so a failed purchase costs nothing. A
        // zero cost skips both the deduction and the balance message.
        if (product.costCredits > 0) {
            session.getUser().credits -= product.costCredits;
            session.sendCreditBalance();
        }

        if (product.costPixels > 0) {
            session.getUser().pixels -= product.costPixels;
            session.sendPixelBalance();
        }

        // Credits and pixels are saved once, after both deductions, whether or not anything was
        // deducted.
        session.getUser().saveCreditsAndPixels();

        response.init(67);
        response.appendInt(product.itemDefinition.id);
        response.appendStr(product.name);
        response.appendInt(product.costCredits);
        response.appendInt(0);
        response.appendInt(product.costPixels);
        response.appendInt(product.costQuestPoints);
        response.appendInt(1);
        response.appendChr(product.getType());
        response.appendInt(product.itemDefinition.id);
        response.appendStr("");
        response.appendInt(1);
        response.appendInt(-1);
        response.appendStr("");
        session.send(response);
    }
}
