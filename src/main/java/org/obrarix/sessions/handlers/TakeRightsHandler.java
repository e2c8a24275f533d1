/*
 * Revokes room rights at the owner's request, reading a count followed by that many user ids. The
 * owner receives message 511 for each successful removal. If that user is currently in the room,
 * its flag and flatctrl status are cleared and it is sent message 43.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class TakeRightsHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        if (session.getRoomUser() == null || !session.getRoomUser().hasRoomOwner)
            return;

        int amount = request.readInt();
        for (int x = 0; x < amount; x++) {
            int userId = request.readInt();

            // When removeRights returns false the id is skipped, but it has already been read, so
            // the ids after it stay aligned.
            if (!session.getRoomInstance().removeRights(userId))
                continue;

            response.init(511);
            response.appendInt(session.getRoomInstance().getInfo().id);
            response.appendInt(userId);
            session.send(response);

            RoomUser user = session.getRoomInstance().getUserByUserId(userId);
            if (user != null) {
                user.hasRoomRights = false;
                user.removeStatus("flatctrl");
                response.init(43);
                user.getSession().send(response);
            }
        }
    }
}
