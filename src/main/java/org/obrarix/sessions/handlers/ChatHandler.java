/*
 * Handles a chat line from a user in a room. The filtered text either runs a chat command or is
 * broadcast to the room as message 24, carrying the sender's virtual id, and is then written to
 * the chat log.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.chatcommands.ChatCommandManager;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.support.ChatlogEntry;
import org.obrarix.support.SupportCenter;
import org.obrarix.util.SecurityUtil;

public class ChatHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        // Chat from a session not placed in a room is dropped before anything is read.
        if (session.getRoomUser() == null)
            return;

        final String text = SecurityUtil.filterStr(request.readStr());
        // This is set before command handling, so a chat command also counts as activity.
        session.getRoomUser().lastActivity = System.currentTimeMillis();

        // A text starting with ':' runs a chat command when the user may run it
        if (text.startsWith(":") && ChatCommandManager.getInstance().handle(session, text))
            return;

        // A ':' text that no command handled falls through to here and is chatted like any other
        // text.
        response.init(24);
        response.appendInt(session.getRoomUser().virtualId);
        response.appendStr(text);
        session.getRoomInstance().broadcast(response);

        // Only broadcast chat reaches the log, since handled commands returned above. The receiver
        // is 0 because room chat has none.
        SupportCenter.getInstance().addChatlog(new ChatlogEntry(session.getUser().id, session.getRoomInstance().getInfo().id, ChatlogEntry.Type.chat, text, 0));
    }
}
