package solvelin;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/** 3014 (offer id): buys an open offer; answers 3014 with whether it was bought. */
public class MarketplacePurchaseHandler implements SessionMessageHandler {
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		response.init(3014);
		// False when the offer is gone, is not open, costs more than the buyer holds, or its item
		// cannot be loaded.
		response.appendBool(Marketplace.getInstance().purchase(session, request.readInt()));
		session.send(response);
	}
}
