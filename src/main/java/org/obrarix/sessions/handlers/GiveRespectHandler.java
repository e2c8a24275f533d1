/*
 * Spends one of the giver's daily respect points to raise another room user's respect count by
 * one. The new count is saved and broadcast to the room.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class GiveRespectHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        final int receiverId = request.readInt();
        // A giver who is not in a room, or who has 0 points left, changes nothing.
        if (!session.inRoom() || session.getUser().dailyRespectPoints <= 0)
            return;

        RoomUser receiver = session.getRoomInstance().getUserByUserId(receiverId);
        if (receiver == null)
            return;

        receiver.getUser().respect++;
        receiver.getUser().saveRespect();
        session.getUser().dailyRespectPoints--;

        response.init(440);
        response.appendInt(receiver.getUser().id);
        response.appendInt(receiver.getUser().respect);
        // Message 440 carries the receiver's id and new total, e.g. 5 becoming 6.
        session.getRoomInstance().broadcast(response);
    }
}
