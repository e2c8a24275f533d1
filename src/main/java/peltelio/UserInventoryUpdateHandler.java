package peltelio;

import org.obrarix.net.messages.ServerMessage;
import org.obrarix.remote.RemoteCommandHandler;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionManager;
import org.obrarix.sessions.handlers.GetInventoryHandler;

/**
 * Reads an online user's inventory again from the database and sends it. Payload: issuer id,
 * user id.
 */
public class UserInventoryUpdateHandler implements RemoteCommandHandler {
    @Override
    public void handle(String payload) {
        // Same payload as USERBALANCE; a missing or non-numeric user id throws.
        String[] args = payload.split(ARG_DELIMITER, 3);
        int userId = Integer.parseInt(args[1]);

        Session session = SessionManager.getInstance().getSessionByUserId(userId);
        if (session == null) {
            return;
        }

        session.getItemInventory().refresh();
        // The inventory handler is reused to push the list; it gets no request and a fresh
        // response message.
        new GetInventoryHandler().handle(session, null, new ServerMessage());
    }
}
