/*
 * Answers message 3012 with the boolean from Marketplace.canSell, true when the user's inventory
 * holds at least one item flagged 'M'; the request body is not read.
 */
package solvelin;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/** 3012: answers 3012 with whether the user may sell. */
public class MarketplaceCanSellHandler implements SessionMessageHandler {
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		response.init(3012);
		response.appendBool(Marketplace.getInstance().canSell(session));
		session.send(response);
	}
}
