package solvelin;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/** 3016: gives the seller the credits of sold offers; answers 3016 with the amount. */
public class MarketplaceClaimCreditsHandler implements SessionMessageHandler {
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		response.init(3016);
		// The amount is 0 when nothing is waiting; the reply is still sent.
		response.appendInt(Marketplace.getInstance().claimCredits(session));
		session.send(response);
	}
}
