/*
 * Answers a user search with message 128: the service's results for the read text, written as a
 * count and then each buddy object in list order.
 */
package selviza;

import java.util.List;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Finds users whose name starts with the text (128: count, users as buddies).
 */
public class SearchUserHandler implements SessionMessageHandler {
	
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		List<MessengerBuddy> results = InstantMessengerService.getInstance().getUserSearchResults(request.readStr());
		response.init(128);
		// The count goes first so the client knows how many objects follow.
		response.appendInt(results.size());
		for (MessengerBuddy buddy : results) {
			response.appendObject(buddy);
		}
		session.send(response);
	}
	
}
