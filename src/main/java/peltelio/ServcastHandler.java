package peltelio;

import org.obrarix.remote.RemoteCommandHandler;
import org.obrarix.sessions.SessionManager;
import org.obrarix.support.SupportCenter;

/**
 * Broadcasts an issuer's <servcast> message to all currently online users,
 * optionally opening the passed <url>.
 */
public class ServcastHandler implements RemoteCommandHandler {
    @Override
    public void handle(String payload) {
        // split
        String[] args = payload.split(ARG_DELIMITER, 3);
        // parse
        int issuerId = Integer.parseInt(args[0]);
        String message = args[1];
        // The url is optional, and the support log records "none" when it is absent.
        String url = args.length >= 3 ? args[2] : null;

        // perform servcast
        SessionManager.getInstance().sendNotifToAll(message, url);

        // issue support log entry
        SupportCenter.getInstance().writeSupportLog(issuerId, 0, "servcast",
                message, "via remote (url: " + (
                    url != null ? url : "none") + ")");
    }
}
