/*
 * Removes a user from the current room at the request of anyone holding room rights, not only the
 * owner.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class KickUserHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        int userId = request.readInt();

        if (session.getRoomUser() == null || !session.getRoomUser().hasRoomRights)
            return;

        RoomUser target = session.getRoomInstance().getUserByUserId(userId);
        // Targets with hasRoomOwner are spared unless the caller's role level is strictly greater,
        // while other users can be kicked by any rights holder.
        if (target == null || (target.hasRoomOwner && session.getUser().role.level <= target.getUser().role.level))
            return;

        target.getSession().kickFromRoom();
    }
}
