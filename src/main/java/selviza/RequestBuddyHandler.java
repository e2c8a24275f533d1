package selviza;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Asks a user (by name) to be a buddy; refused with 260: 1 unknown, 2 blocks requests, 3 self or buddy.
 */
public class RequestBuddyHandler implements SessionMessageHandler {
	
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		InstantMessenger messenger = session.get("messenger");
		if (messenger == null) {
			return;
		}
		MessengerBuddy target = InstantMessengerService.getInstance().getBuddyInfoByUsername(request.readStr());
		int error = 0;
		if (target == null) {
			error = 1;
		} else if (target.userId == session.getUser().id || messenger.getBuddy(target.userId) != null) {
			error = 3;
		} else if (target.blockRequests) {
			error = 2;
		}
		// Only a refusal is answered; a request that is sent gets no reply here.
		if (error > 0) {
			response.init(260);
			response.appendInt(error);
			session.send(response);
			return;
		}
		// A pending request the other way is replaced by this one.
		messenger.takeRequest(target.userId);
		InstantMessengerService.getInstance().createBuddyRequest(session.getUser().id, session.getUser().username, target.userId);
	}
	
}
