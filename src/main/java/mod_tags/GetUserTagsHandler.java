/*
 * Replies with a room user's tags. It reads a user id and finds that user in the requester's room,
 * then sends message 350 holding the user id, the tag count and each tag stored under "tags" on
 * their session.
 */
package mod_tags;

import java.util.List;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class GetUserTagsHandler implements SessionMessageHandler
{
    private final static int UserTags = 350;

    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response)
    {
        int id = request.readInt();

        RoomUser user = session.getRoomInstance().getUserByUserId(id);
        if (user == null || user.getSession() == null)
            return;

        List<String> tags = user.getSession().get("tags");
        // A missing user, a user with no session or no stored tags all end the request with no
        // reply at all.
        if (tags == null)
            return;

        response.init(UserTags);
        response.appendInt(user.getUser().id);
        response.appendInt(tags.size());

        for (String tag : tags)
        {
            response.appendStr(tag);
        }

        session.send(response);
    }
}
