/*
 * Bans a user from the current room for 120 seconds and kicks them out, at the request of a user
 * flagged hasRoomOwner.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class BanUserHandler implements SessionMessageHandler {
    private static final int BAN_DURATION_SECONDS = 120;

    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        int userId = request.readInt();

        if (session.getRoomUser() == null || !session.getRoomUser().hasRoomOwner)
            return;

        RoomUser target = session.getRoomInstance().getUserByUserId(userId);
        // A target who also has hasRoomOwner is spared unless the caller's role level is strictly
        // higher, so level 3 against level 3 leaves the target in place.
        if (target == null || (target.hasRoomOwner && session.getUser().role.level <= target.getUser().role.level))
            return;

        session.getRoomInstance().addRoomBan(userId, BAN_DURATION_SECONDS);
        target.getSession().kickFromRoom();
    }
}
