/*
 * Relays an invite: all recipient ids are read first, then the filtered text. One message 134 with
 * the sender id and text goes to each listed buddy whose messenger is set.
 */
package selviza;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.util.SecurityUtil;

/**
 * Sends an invite text to the named buddies that are online (135: sender id, text).
 */
public class SendInstantInviteHandler implements SessionMessageHandler {
	
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		InstantMessenger messenger = session.get("messenger");
		if (messenger == null) {
			return;
		}
		List<Integer> buddyIds = new ArrayList<Integer>();
		// The ids must be read before the text because the request carries them in that order.
		for (int count = request.readInt(); count > 0; count--) {
			buddyIds.add(request.readInt());
		}
		response.init(135);
		response.appendInt(session.getUser().id);
		response.appendStr(SecurityUtil.filterStr(request.readStr()));
		for (Integer buddyId : buddyIds) {
			MessengerBuddy buddy = messenger.getBuddy(buddyId);
			// An id outside the sender's buddy list, or a buddy with no messenger, gives null and
			// is skipped silently.
			InstantMessenger receiver = (buddy != null) ? buddy.messenger : null;
			if (receiver != null) {
				receiver.getSession().send(response);
			}
		}
	}
	
}
