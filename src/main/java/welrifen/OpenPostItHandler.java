/*
 * Answers a request to open a sticky note with message 48, which holds the note's id, colour and
 * text.
 */
package welrifen;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Handles requests to open a post.it / sticky note: sends its id, colour and text (48).
 */
public class OpenPostItHandler implements SessionMessageHandler
{
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response)
    {
        // Passing false skips the rights check, so any user in the room may read the note. A null
        // result (not in a room, or no post-it with that id there) sends nothing.
        PostItItem item = PostItItem.get(session, request.readInt(), false);

        if (item != null)
        {
            response.init(48);
            // The id is written as a string, not as an int.
            response.appendStr(Integer.toString(item.id));
            response.appendStr(item.getColor());
            response.appendStr(item.getText());
            session.send(response);
        }
    }
}
