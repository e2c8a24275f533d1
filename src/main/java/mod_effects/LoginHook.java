/*
 * On login, builds the user's effect inventory, loads it and stores it in the session under
 * "effects", where the effect message handlers read it.
 */
package mod_effects;

import org.obrarix.events.EventListener;
import org.obrarix.sessions.Session;

public class LoginHook implements EventListener {
	
	@Override
	public boolean handle(Object subject, Object args) {
		Session session = (Session) subject;
		AvatarEffectInventory effects = new AvatarEffectInventory(session.getUser().id);
		effects.reload();
		session.set("effects", effects);
		return true;
	}
	
}
