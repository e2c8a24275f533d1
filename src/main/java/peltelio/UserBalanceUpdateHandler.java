package peltelio;

import org.obrarix.ObraRix;
import org.obrarix.remote.RemoteCommandHandler;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionManager;
import org.obrarix.storage.DatabaseResult;

/**
 * Reads an online user's credits and pixels again from the database (changed by an outside
 * program) and sends them. Payload: issuer id, user id.
 */
public class UserBalanceUpdateHandler implements RemoteCommandHandler {
    @Override
    public void handle(String payload) {
        // Limit 3 leaves anything after the user id in args[2]; a missing or non-numeric user id
        // throws.
        String[] args = payload.split(ARG_DELIMITER, 3);
        int userId = Integer.parseInt(args[1]);

        Session session = SessionManager.getInstance().getSessionByUserId(userId);
        // An offline user's values are read from the users row at login instead.
        if (session == null) {
            return;
        }

        DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT credits,pixels FROM users WHERE id=?", userId);
        // Without a row the session keeps its values and nothing is sent.
        if (result.row()) {
            session.getUser().credits = result.getInt("credits");
            session.getUser().pixels = result.getInt("pixels");
            session.sendCreditBalance();
            session.sendPixelBalance();
        }
        result.release();
    }
}
