package selviza;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Accepts open buddy requests (count, sender ids); both users get each other with their next update.
 */
public class AcceptRequestHandler implements SessionMessageHandler {
	
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		// The request is ignored until the messenger is initialised for this session.
		InstantMessenger messenger = session.get("messenger");
		if (messenger == null) {
			return;
		}
		// The count comes from the client; zero or negative accepts nothing.
		for (int count = request.readInt(); count > 0; count--) {
			int fromUserId = request.readInt();
			// Only requests this user really has open are accepted.
			if (messenger.takeRequest(fromUserId)) {
				InstantMessengerService.getInstance().acceptBuddyRequest(session.getUser().id, fromUserId);
			}
		}
	}
	
}
