/*
 * Sends message 451 with the session's favorite rooms: the number of ids that still resolve to a
 * room, then each such room serialized by the room itself.
 */
package calmevel;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.Room;
import org.obrarix.rooms.RoomManager;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/** 451: count, then each favorite room that exists. */
public class GetFavoriteRoomsHandler implements SessionMessageHandler {
	
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		List<Integer> favorites = session.get("favorites");
		// Rooms are collected first so the count written before them matches the rooms actually
		// sent; for example, three ids with one deleted room send a count of 2.
		List<Room> rooms = new ArrayList<Room>();
		for (int roomId : favorites) {
			Room room = RoomManager.getInstance().getRoomInfo(roomId);
			if (room != null) {
				rooms.add(room);
			}
		}
		response.init(451);
		response.appendInt(rooms.size());
		for (Room room : rooms) {
			room.serialize(response);
		}
		session.send(response);
	}
	
}
