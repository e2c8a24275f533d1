/*
 * Sends the buddy list changes through the messenger attachment created at messenger init. Until
 * that attachment exists the request is ignored and nothing is sent.
 */
package selviza;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Sends the buddy list changes since the last update.
 */
public class FriendsListUpdateHandler implements SessionMessageHandler {
	
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		InstantMessenger messenger = session.get("messenger");
		if (messenger != null) {
			messenger.sendUpdates();
		}
	}
	
}
