/*
 * Declines buddy requests by deleting the relation for each listed sender whose request is open.
 * Sessions without a messenger attachment are ignored.
 */
package selviza;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Declines open buddy requests (count, sender ids).
 */
public class DeclineRequestHandler implements SessionMessageHandler {
	
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		InstantMessenger messenger = session.get("messenger");
		if (messenger == null) {
			return;
		}
		for (int count = request.readInt(); count > 0; count--) {
			int fromUserId = request.readInt();
			// takeRequest removes the request, so a sender id repeated in the list deletes only
			// once.
			if (messenger.takeRequest(fromUserId)) {
				InstantMessengerService.getInstance().deleteRelation(session.getUser().id, fromUserId);
			}
		}
	}
	
}
