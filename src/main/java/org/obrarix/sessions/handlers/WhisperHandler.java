/*
 * Delivers a private chat line to another user in the same room. One message 25 is sent to both
 * sender and receiver, and the whisper is stored as a chat log entry naming both users.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.support.ChatlogEntry;
import org.obrarix.support.SupportCenter;

public class WhisperHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        // The text is split on the first space only, so "bob hi there" gives "bob" and "hi there".
        // Text without a space yields one part and is dropped.
        final String[] data = request.readStr().split(" ", 2);

        if (data.length != 2)
            return;

        if (session.getRoomUser() != null) {
            final RoomUser receiver = session.getRoomInstance().getUserByUsername(data[0]);
            // Whispering to an unknown name, or to oneself, sends nothing.
            if (receiver == null || receiver == session.getRoomUser())
                return;

            response.init(25);
            response.appendInt(session.getRoomUser().virtualId);
            response.appendStr(data[1]);
            response.appendBool(false);
            session.send(response);
            receiver.getSession().send(response);

            SupportCenter.getInstance().addChatlog(new ChatlogEntry(session.getUser().id, session.getRoomInstance().getInfo().id, ChatlogEntry.Type.whisper, data[1], receiver.getUser().id));
        }
    }
}
