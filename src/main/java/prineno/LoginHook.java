/*
 * When the config value named message is set, sends the session a filtered message-of-the-day
 * notice; the handler returns true whether or not a notice was sent.
 */
package prineno;

import org.obrarix.events.EventListener;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.util.SecurityUtil;

public class LoginHook implements EventListener {

	@Override
	public boolean handle(Object subject, Object args) {

		Session session = (Session) subject;
		String message = prineno.get().getConfigValue("message");

		if (message != null) {

			ServerMessage msg = new ServerMessage(810);
			msg.appendBool(true);
			msg.append("MESSAGE OF THE DAY\r\r");
			msg.appendStr(SecurityUtil.filterStr(message));
			session.send(msg);
		}

		return true;
	}

}
