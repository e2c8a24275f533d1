package org.obrarix.sessions;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;

/**
 * Handles one kind of incoming message, registered in SessionManager's dispatch table under its
 * message id.
 */
public interface SessionMessageHandler {
    /**
     * @param session The session that sent the message
     * @param request The message
     * @param response An empty message the handler may init and send
     */
    public void handle(Session session, ClientMessage request, ServerMessage response);
}
