package org.obrarix.chatcommands;

import org.obrarix.sessions.Session;

/**
 * A chat command (":name payload"), registered by modules.
 */
public interface ChatCommandHandler {
    /**
     * Lookup uses the name passed to register, not this value.
     */
    public String getCommand();

    public String getDescription();

    /** The right a user needs to run the command; null lets anyone run it. */
    public String getRequiredRight();

    /** @return Whether the command was handled */
    public boolean handle(Session session, String payload);
}
