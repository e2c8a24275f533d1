/*
 * Answers with message 258 holding the image and URL strings of one randomly ordered
 * advertisements row.
 */
package pritarex;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.storage.DatabaseResult;

public class GetAdvertisementHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        // a random advertisement: image and link; an empty answer when there is none
        response.init(258);
        DatabaseResult res = ObraRix.getInstance().getDb().query(
                "SELECT image, url FROM advertisements ORDER BY RAND() LIMIT 1");
        // With no rows the message is still sent, empty, so the client always gets an answer.
        if (res.row()) {
            response.appendStr(res.getString("image"));
            response.appendStr(res.getString("url"));
        }
        // The result is released before sending, whether or not a row was read.
        res.release();
        session.send(response);
    }
}
