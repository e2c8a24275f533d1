/*
 * Reads a room id and a password from the client and hands both to session.tryGetRoomAccess.
 * Nothing is sent from this handler.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class OpenFlatHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        int roomId = request.readInt();
        String password = request.readStr();

        session.tryGetRoomAccess(roomId, password);
    }
}
