/*
 * On logout, marks the user's messenger buddy offline and removes the session's messenger
 * attachment.
 */
package selviza;

import org.obrarix.events.EventListener;
import org.obrarix.sessions.Session;

/**
 * At logout the user's buddy goes offline for their buddies.
 */
public class LogoutHook implements EventListener {
	
	@Override
	public boolean handle(Object subject, Object args) {
		Session session = (Session) subject;
		InstantMessenger messenger = session.get("messenger");
		if (messenger != null) {
			MessengerBuddy buddy = InstantMessengerService.getInstance().getBuddy(session.getUser().id, false);
			// Only logs out the buddy whose messenger is this session's, so a newer session of the
			// same user stays online.
			if (buddy != null && buddy.messenger == messenger) {
				buddy.logout();
			}
			session.unset("messenger");
		}
		return true;
	}
	
}
