/*
 * Lets a room user holding room rights answer a doorbell ring: it reads the ringing user's name
 * and a yes/no flag, and admits that user only on yes.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class AnswerDoorbellHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        if (session.getRoomUser() == null || !session.getRoomUser().hasRoomRights)
            return;

        String username = request.readStr();
        boolean allowEnter = request.readFixedBool();

        // A refusal does nothing here, so no message is sent from this handler.
        if (allowEnter)
            session.getRoomInstance().answerDoorbellAndAllowEnter(username);
    }
}
