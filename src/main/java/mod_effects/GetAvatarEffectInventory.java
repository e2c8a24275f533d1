/*
 * Answers a request for the effect list with message 460: the count of the session's avatar
 * effects, then the id, duration, active flag and remaining time of each.
 */
package mod_effects;

import java.util.List;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/** 460: count, then id, duration, activated, seconds left. */
public class GetAvatarEffectInventory implements SessionMessageHandler {
	
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		List<AvatarEffectInventory.Effect> effects = ((AvatarEffectInventory) session.get("effects")).getEffects();
		response.init(460);
		response.appendInt(effects.size());
		for (AvatarEffectInventory.Effect effect : effects) {
			response.appendInt(effect.id);
			response.appendInt(effect.duration);
			// An activation time of 0 or less is sent as not active.
			response.appendBool(effect.activatedAt > 0);
			response.appendInt(effect.timeLeft());
		}
		session.send(response);
	}
	
}
