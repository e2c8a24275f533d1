package solvelin;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/** 3010 (item id, price): offers an inventory item; answers 3010 with whether it was posted. */
public class MarketplacePostItemHandler implements SessionMessageHandler {
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		// Item id comes before price. False covers an unknown item, an item without the 'M' flag,
		// a price below 1 and a failed insert.
		int itemId = request.readInt();
		int price = request.readInt();
		response.init(3010);
		response.appendBool(Marketplace.getInstance().post(session, itemId, price));
		session.send(response);
	}
}
