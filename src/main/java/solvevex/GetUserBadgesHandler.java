package solvevex;

import java.util.Map;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class GetUserBadgesHandler implements SessionMessageHandler {
    @Override
    public void handle(Session s, ClientMessage msg, ServerMessage resp) {
        // The requested id is a user id, not the room-local virtual id.
        int userId = msg.readInt();

        // look up the user in the current room
        RoomUser rUser = s.getRoomInstance().getUserByUserId(userId);
        // Only users in the caller's current room can be looked up; otherwise nothing is sent.
        if (rUser == null) {
            // user not in this room
            return;
        }

        // get badge inv
        BadgeInventory inv = rUser.getSession().get("badges");
        // Without a stored inventory the request is dropped with no reply.
        if (inv == null) {
            // no badge inventory stored in the session
            return;
        }

        // build response
        resp.init(228);
        resp.appendInt(rUser.getUser().id);
        resp.appendInt(inv.getEquipped().size());
        // Each equipped badge is sent as its slot byte widened to an int, then its code; the count
        // above must match the entries written.
        for (Map.Entry<Byte, String> badge : inv.getEquipped().entrySet()) {
            resp.appendInt(badge.getKey().byteValue());
            resp.appendStr(badge.getValue());
        }
        s.send(resp);
    }
}
