package org.obrarix.remote;

public interface RemoteCommandHandler {
    /**
     * Arguments in a command string are separated by a single tab character.
     */
    public String ARG_DELIMITER = Character.toString('\t');

    /**
     * Handles a server-wide command from the remotecmd console.
     * The command string is given in the form "remotecommand\targ1\targ2...".
     */
    public void handle(String command);
}
