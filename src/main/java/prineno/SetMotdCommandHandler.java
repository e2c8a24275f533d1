/*
 * Handles :motd, declaring motd as its required right. It stores or deletes the prineno module's
 * message config value, then confirms to the sender.
 */
package prineno;

import org.obrarix.chatcommands.ChatCommandHandler;
import org.obrarix.sessions.Session;

/**
 * ":motd text" sets the message of the day; ":motd" alone removes it.
 */
public class SetMotdCommandHandler implements ChatCommandHandler {

	@Override
	public String getCommand() {
		return "motd";
	}

	@Override
	public String getDescription() {
		return "Sets the message of the day shown at login; without text it is removed";
	}

	@Override
	public String getRequiredRight() {
		return "motd";
	}

	@Override
	public boolean handle(Session session, String payload) {
		// Trimming means a payload of only spaces removes the message rather than storing blanks.
		String message = payload.trim();
		if (message.length() == 0) {
			prineno.get().deleteConfigValue("message");
			session.sendNotif("The message of the day has been removed.");
		} else {
			prineno.get().setConfigValue("message", message);
			session.sendNotif("The message of the day has been set.");
		}
		return true;
	}

}
