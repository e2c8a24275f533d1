/*
 * Handles a request to add a room to the session's favorites. A full list gets error message 33.
 * Duplicates, unknown rooms and non-guest rooms are ignored with no reply. Otherwise the favorite
 * is stored in the database and in the session's "favorites" list, and 459 is sent with the room
 * id and true.
 */
package calmevel;

import java.util.List;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.Room;
import org.obrarix.rooms.RoomManager;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/** Adds a guestroom to the favorites; 459 (room id, true). */
public class AddFavoriteHandler implements SessionMessageHandler {
	
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		List<Integer> favorites = session.get("favorites");
		int roomId = request.readInt();
		// The limit is checked before the room lookup, so a full list gets the error even for a
		// duplicate or unknown room id.
		if (favorites.size() >= calmevel.MAX_FAVS_PER_USER) {
			response.init(33);
			response.appendStr("nav_error_toomanyfavrooms");
			session.send(response);
			return;
		}
		Room room = RoomManager.getInstance().getRoomInfo(roomId);
		if (favorites.contains(roomId) || room == null || !room.isGuestRoom()) {
			return;
		}
		calmevel.addFavoriteRoomForUser(session.getUser().id, roomId);
		favorites.add(roomId);
		response.init(459);
		response.appendInt(roomId);
		response.appendBool(true);
		session.send(response);
	}
	
}
