/*
 * Decodes issuer id, user id and message from the payload and alerts that user; a non-numeric id
 * throws NumberFormatException before anything is sent.
 */
package calrizo.remote;

import org.obrarix.remote.RemoteCommandHandler;
import calrizo.ModerationCenter;

public class UserAlertHandler implements RemoteCommandHandler {

	@Override
	public void handle(String payload) {

		String[] args = payload.split(ARG_DELIMITER, 3);
		int issuerId = Integer.parseInt(args[0]);
		int userId = Integer.parseInt(args[1]);
		String message = args[2];

		ModerationCenter.getInstance().issueUserAlert(issuerId, userId, message, "via remote");

	}

}
