package mod_effects;

import org.obrarix.events.EventListener;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;

/**
 * Hook that sends the current avatar effect of a room user to the session entering the room.
 */
public class EnterRoomSendUserInfoHook implements EventListener {
	
	/**
	 * Returns true on every path, including when the user has no effect, so a missing effect never
	 * stops other listeners on this event.
	 */
	@Override
	public boolean handle(Object subject, Object args) {
		// @param subject Session
		// @param args RoomUser
		Session session = (Session) subject;
		RoomUser user = (RoomUser) args;
		// The "effect" attribute is only present after RoomEnterHook stored one; when it is absent
		// nothing is sent.
		if (user.has("effect")) {
			int effectId = user.get("effect");
			ServerMessage msg = new ServerMessage(485);
			msg.appendInt(user.virtualId);
			msg.appendInt(effectId);
			session.send(msg);
		}
		return true;
	}
	
}
