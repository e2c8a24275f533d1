/*
 * Grants room rights to a user in the room at the owner's request. The grant is stored through the
 * room instance first. The target's flag and flatctrl status are then set and the target is sent
 * its new privileges. Finally the owner receives confirmation message 510.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class GiveRightsHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        int userId = request.readInt();

        if (session.getRoomUser() == null || !session.getRoomUser().hasRoomOwner)
            return;

        RoomUser target = session.getRoomInstance().getUserByUserId(userId);

        if (target != null && !target.hasRoomOwner) {
            // If addRights returns false, the handler stops before the target's flag, status or
            // privileges change.
            if (!session.getRoomInstance().addRights(target.getUser().id, target.getUser().username))
                return;

            target.hasRoomRights = true;
            target.addStatus("flatctrl");
            target.getSession().sendRoomPrivileges();

            response.init(510);
            response.appendInt(session.getRoomInstance().getInfo().id);

            response.appendInt(target.getUser().id);
            response.appendStr(target.getUser().username);

            session.send(response);
        }
    }
}
