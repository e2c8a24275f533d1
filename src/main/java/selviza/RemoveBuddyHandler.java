/*
 * Handles a request to drop buddies. For each id read, the stored relation is deleted and this
 * user's list drops the buddy. The buddy's list drops this user only when the buddy's messenger is
 * set.
 */
package selviza;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Removes buddies (count, user ids); both sides lose each other.
 */
public class RemoveBuddyHandler implements SessionMessageHandler {
	
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		InstantMessenger messenger = session.get("messenger");
		if (messenger == null) {
			return;
		}
		int userId = session.getUser().id;
		// The count read first gives how many ids follow; zero or a negative count reads none. Ids
		// not in this user's list are skipped.
		for (int count = request.readInt(); count > 0; count--) {
			MessengerBuddy buddy = messenger.getBuddy(request.readInt());
			if (buddy != null) {
				InstantMessengerService.getInstance().deleteRelation(userId, buddy.userId);
				messenger.removeBuddy(buddy.userId);
				InstantMessenger other = buddy.messenger;
				if (other != null) {
					other.removeBuddy(userId);
				}
			}
		}
	}
	
}
