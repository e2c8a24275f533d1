/*
 * Removes a room id from the session's favorites. Only if the id was in the list does it delete
 * the database row and confirm with 459, carrying the id and false; an id not in the list gets no
 * reply.
 */
package calmevel;

import java.util.List;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/** Removes a favorite; 459 (room id, false). */
public class RemoveFavoriteHandler implements SessionMessageHandler {
	
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		List<Integer> favorites = session.get("favorites");
		int roomId = request.readInt();
		// Integer.valueOf selects remove(Object), which removes by value; remove(int) would treat
		// the room id as a list index.
		if (favorites.remove(Integer.valueOf(roomId))) {
			calmevel.removeFavoriteRoomForUser(session.getUser().id, roomId);
			response.init(459);
			response.appendInt(roomId);
			response.appendBool(false);
			session.send(response);
		}
	}
	
}
