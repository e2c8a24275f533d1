package garvanex;

import org.obrarix.events.EventListener;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;

/**
 * Occurs right before sending user info after an enter request, when a user
 * enters a room. If the user has been asleep, they will be informed that they
 * have been idle.
 */
public class EnterRoomSendUserInfoHook implements EventListener {
    @Override
    public boolean handle(Object src, Object arg) {
        // The event source is the entering session and the argument is its room user; other types
        // would fail the casts.
        Session session = (Session) src;
        RoomUser user = (RoomUser) arg;

        // if the user was asleep, let the client know
        if (user.has("sleep")) {
            // Message 486 carries the user's room-local id and a true flag, telling the client
            // this user is asleep.
            ServerMessage response = new ServerMessage(486);
            response.appendInt(user.virtualId);
            response.appendBool(true);
            session.send(response);
        }
        return true;
    }
}
