/*
 * Sends message 3019: the summed prices of the user's sold offers, then a count and each of the
 * user's offers, open or sold.
 */
package solvelin;

import java.util.List;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/** 3019: answers 3019 with the credits waiting and the user's offers. */
public class MarketplaceGetOwnOffersHandler implements SessionMessageHandler {
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		Marketplace market = Marketplace.getInstance();
		List<Marketplace.Offer> offers = market.getOffers(session.getUser().id);
		response.init(3019);
		// The waiting credits and the list both skip offers whose item definition is missing, so
		// the two agree.
		response.appendInt(market.getCreditsWaiting(session.getUser().id));
		response.appendInt(offers.size());
		for (Marketplace.Offer offer : offers) {
			offer.serialize(response);
		}
		session.send(response);
	}
}
