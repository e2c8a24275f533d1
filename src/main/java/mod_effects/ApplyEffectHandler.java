/*
 * Applies the effect chosen by the client; an id of 0 or below means none. A positive id must be
 * owned, not run out, and activated, or the request is ignored. The choice becomes the inventory's
 * current effect (-1 for none). If the user is in a room, the "effect" attachment is set or
 * cleared and 485 with the virtual id is broadcast.
 */
package mod_effects;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/** Wears an activated effect, or none (-1/0); the room gets 485 (0 = none). */
public class ApplyEffectHandler implements SessionMessageHandler {
	
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		AvatarEffectInventory inventory = session.get("effects");
		int effectId = Math.max(request.readInt(), 0);
		AvatarEffectInventory.Effect effect = inventory.getEffect(effectId);
		if (effectId > 0 && (effect == null || effect.activatedAt == 0)) {
			return;
		}
		inventory.setCurrentEffect(effectId > 0 ? effectId : -1);
		RoomUser user = session.getRoomUser();
		if (user != null) {
			if (effectId > 0) {
				user.set("effect", effectId);
			} else {
				user.unset("effect");
			}
			response.init(485);
			response.appendInt(user.virtualId);
			response.appendInt(effectId);
			session.getRoomInstance().broadcast(response);
		}
	}
	
}
