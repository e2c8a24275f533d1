/*
 * Delivers a private message with the filtered text. It goes to the buddy's session as 134 with
 * the sender id, or the sender gets 261 with the buddy id when no receiver is found.
 */
package selviza;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.util.SecurityUtil;

/**
 * Sends a message to an online buddy (134: sender id, text); otherwise tells the sender (261: buddy id).
 */
public class SendInstantMessageHandler implements SessionMessageHandler {
	
	@Override
	public void handle(Session session, ClientMessage request, ServerMessage response) {
		InstantMessenger messenger = session.get("messenger");
		if (messenger == null) {
			return;
		}
		int buddyId = request.readInt();
		String text = SecurityUtil.filterStr(request.readStr());
		MessengerBuddy buddy = messenger.getBuddy(buddyId);
		InstantMessenger receiver = (buddy != null) ? buddy.messenger : null;
		// An id outside the buddy list and a buddy without a messenger both land here and are
		// answered alike.
		if (receiver == null) {
			response.init(261);
			response.appendInt(buddyId);
			session.send(response);
			return;
		}
		response.init(134);
		response.appendInt(session.getUser().id);
		response.appendStr(text);
		receiver.getSession().send(response);
	}
	
}
