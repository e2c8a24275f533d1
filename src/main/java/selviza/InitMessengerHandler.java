package selviza;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Builds the session's messenger and sends the buddy list and the open requests.
 */
public class InitMessengerHandler implements SessionMessageHandler {
	
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		InstantMessenger messenger = new InstantMessenger(session);
		// Stored before the registry entry points at it, so the logout hook finds it.
		session.set("messenger", messenger);
		// The registry entry's messenger shows the user online
		MessengerBuddy self = InstantMessengerService.getInstance().getBuddy(session.getUser().id, true);
		// Without a registry entry the user is not shown online, but the list is still sent.
		if (self != null) {
			self.messenger = messenger;
		}
		messenger.sendBuddyList();
	}
	
}
