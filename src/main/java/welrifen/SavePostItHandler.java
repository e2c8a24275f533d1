package welrifen;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.util.SecurityUtil;

/**
 * Handles requests to save a post.it / sticky note's colour and text.
 */
public class SavePostItHandler implements SessionMessageHandler
{
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response)
    {
        // With edit true only the room owner or a user with rights gets the note; anyone else gets
        // null and nothing is saved.
        PostItItem item = PostItItem.get(session, request.readInt(), true);
        String color = SecurityUtil.filterStr(request.readStr());
        String text = SecurityUtil.filterStr(request.readStr());

        // The colour ends at the first space of customData
        if (item != null && color.length() > 0 && color.indexOf(' ') < 0)
        {
            // Only a non-empty colour without spaces reaches here, so getColor reads it back
            // unchanged.
            item.update(color, text);
        }
    }
}
