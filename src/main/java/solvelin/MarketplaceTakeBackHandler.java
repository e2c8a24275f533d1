package solvelin;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/** 3015 (offer id): takes an open offer back; answers 3015 with whether it was taken back. */
public class MarketplaceTakeBackHandler implements SessionMessageHandler {
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		response.init(3015);
		// Only the caller's own open offers come back; any other offer id answers false.
		response.appendBool(Marketplace.getInstance().takeBack(session, request.readInt()));
		session.send(response);
	}
}
