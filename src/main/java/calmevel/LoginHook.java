package calmevel;

import java.util.List;

import org.obrarix.events.EventListener;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;

/**
 * Hook that manages the synchronization of favorite guestrooms upon login.
 */
public class LoginHook implements EventListener {
	
	@Override
	public boolean handle(Object subject, Object args) {
		// @param subject Session
		Session session = (Session) subject;
		
		// Read favorite room list from database
		List<Integer> favorites = calmevel.getFavoriteRoomsForUser(session.getUser().id);
		// The list is stored on the session so that later handlers can read it without querying
		// the database again.
		session.set("favorites", favorites);
		
		// Send favorite room list to client
		ServerMessage msg = new ServerMessage(458);
		msg.appendInt(calmevel.MAX_FAVS_PER_USER);
		// An empty list still sends the header with a count of 0 and no room ids.
		msg.appendInt(favorites.size());
		for (int roomId: favorites) {
			msg.appendInt(roomId);
		}
		session.send(msg);
		return true;
	}
	
}
