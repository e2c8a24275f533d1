/*
 * Requests access to a room by id through the same session.tryGetRoomAccess call the flat handler
 * uses, passing an empty string as the password.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class OpenPubHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        // Leading flag is read but not used
        request.readBool();
        int roomId = request.readInt();

        session.tryGetRoomAccess(roomId, "");
    }
}
