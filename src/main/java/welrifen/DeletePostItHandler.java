/*
 * Deletes a sticky note chosen by id. PostItItem.get looks it up, then the note is removed from
 * the session's room and deleted, and a null lookup does nothing.
 */
package welrifen;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Handles requests to delete a post.it / sticky note.
 */
public class DeletePostItHandler implements SessionMessageHandler
{
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response)
    {
        PostItItem item = PostItItem.get(session, request.readInt(), true);

        if (item != null)
        {
            session.getRoomInstance().removeItem(item.id);
            item.delete();
        }
    }
}
