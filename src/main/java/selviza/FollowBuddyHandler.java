/*
 * Follows a messenger buddy into their room: reads the buddy's user id, looks it up in the
 * requester's messenger, and if that buddy is in a room, replies with the room's public flag and
 * id. For a guest room it then also requests access with an empty second argument.
 */
package selviza;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Handler that follows a buddy to their room.
 */
public class FollowBuddyHandler implements SessionMessageHandler {
	
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		InstantMessenger messenger = session.get("messenger");
		if (messenger == null) {
			return; // Messenger not initialized
		}
		
		int buddyId = request.readInt();
		MessengerBuddy buddy = messenger.getBuddy(buddyId);
		if (buddy != null) {
			if (!buddy.inRoom()) {
				return; // Buddy not in room
			}
			// The room is found through the buddy's own session, reached via the buddy's
			// messenger.
			RoomInstance room = buddy.messenger.getSession().getRoomInstance();
			response.init(286);
			response.appendBool(room.getInfo().isPublicRoom());
			response.appendInt(room.getInfo().id);
			session.send(response);
			// A public room gets only the reply; room access is requested only for guest rooms.
			if (room.getInfo().isGuestRoom()) {
				session.tryGetRoomAccess(room.getInfo().id, "");
			}
		}
	}
	
}
