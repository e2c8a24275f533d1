/*
 * Handles a client request to activate one of the user's avatar effects, and replies with message
 * 462 (effect id, duration) only when the activation succeeds.
 */
package mod_effects;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/** Activates an owned effect; 462 (id, duration). */
public class EnableEffectHandler implements SessionMessageHandler {
	
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		// The inventory is the one the login listener stored under "effects", so this handler only
		// works after that listener has run for the session.
		AvatarEffectInventory inventory = session.get("effects");
		int effectId = request.readInt();
		// A failed activation sends no reply at all.
		if (inventory.activate(effectId)) {
			response.init(462);
			response.appendInt(effectId);
			response.appendInt(inventory.getEffect(effectId).duration);
			session.send(response);
		}
	}
	
}
