/*
 * Reads the price bounds and the search text in that order and asks the marketplace for matching
 * open offers. Writes message 3018 as a count followed by each offer's serialized fields.
 */
package solvelin;

import java.util.List;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/** 3018 (min price, max price, search text; 0 and "" do not filter): answers 3018 with the open offers. */
public class MarketplaceGetOffersHandler implements SessionMessageHandler {
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		int minPrice = request.readInt();
		int maxPrice = request.readInt();
		// With bounds 10 and 0, offers priced 10 or more match with no upper limit.
		List<Marketplace.Offer> offers = Marketplace.getInstance().getOpenOffers(minPrice, maxPrice, request.readStr());
		response.init(3018);
		response.appendInt(offers.size());
		for (Marketplace.Offer offer : offers) {
			offer.serialize(response);
		}
		session.send(response);
	}
}
