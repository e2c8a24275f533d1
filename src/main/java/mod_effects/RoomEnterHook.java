package mod_effects;

import org.obrarix.events.EventListener;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;

/**
 * Hook that applies and broadcasts the current avatar effect of a user entering a room.
 */
public class RoomEnterHook implements EventListener {
	
	/**
	 * Stores the effect on the room user before broadcasting, so sessions entering later can read
	 * it back in EnterRoomSendUserInfoHook.
	 */
	@Override
	public boolean handle(Object subject, Object args) {
		// @param subject Session
		Session session = (Session) subject;
		AvatarEffectInventory effectsInventory = session.get("effects");
		// An effect of -1 means none is active; a session without an "effects" inventory is
		// skipped as well.
		if (effectsInventory != null && effectsInventory.getCurrentEffect() != -1) {
			int effectId = effectsInventory.getCurrentEffect();
			session.getRoomUser().set("effect", effectId);
			ServerMessage msg = new ServerMessage(485);
			msg.appendInt(session.getRoomUser().virtualId);
			msg.appendInt(effectId);
			session.getRoomInstance().broadcast(msg);
		}
		return true;
	}
	
}
