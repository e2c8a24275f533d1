/*
 * Handles a remote shutdown command: it parses the issuer id, a delay in seconds and a message,
 * writes a support log entry, notifies all online users, then stops the server from a separate
 * thread once the delay ends. handle returns right after starting that thread, so the caller is
 * not blocked for the delay.
 */
package peltelio;

import org.obrarix.ObraRix;
import org.obrarix.core.Logger;
import org.obrarix.remote.RemoteCommandHandler;
import org.obrarix.sessions.SessionManager;
import org.obrarix.support.SupportCenter;

/**
 * Broadcasts a shutdown message to all currently online users and initiates
 * a server shutdown.
 */
public class ShutdownHandler implements RemoteCommandHandler {
    @Override
    public void handle(String payload) {
        // split
        String[] args = payload.split(ARG_DELIMITER, 3);
        // parse
        final int issuerId = Integer.parseInt(args[0]);
        final int timeout = Integer.parseInt(args[1]);
        // With a split limit of 3, the message keeps any later delimiters; a payload with fewer
        // than three fields throws here, before anything is logged or sent.
        final String message = args[2];

        // get ObraRix instance
        final ObraRix instance = ObraRix.getInstance();

        // notify support center
        SupportCenter.getInstance().writeSupportLog(issuerId, 0, "shutdown",
                                                    message, "via remote, timeout: " + timeout + "s");

        // inform users
        SessionManager.getInstance()
                .sendNotifToAll(String.format("Server is shutting down!" +
                                              "\r\r" +
                                              "%s" +
                                              "\r\r" +
                                              "You will be disconnected soon....",
                                              message));

        // start shutdown thread
        Thread shutdownThread = new Thread() {
            @Override
            public void run() {
                Logger.getInstance().info("ConsoleFrontend",
                                          String.format("Entering shutdown sequence in %d seconds...", timeout));

                // sleep <timeout> seconds...
                try {
                    // The delay becomes milliseconds, e.g. 30 gives 30000; an interrupt only ends
                    // the wait early, and the stop below still runs.
                    Thread.sleep(timeout * 1000);
                } catch (InterruptedException ex) {
                }

                // stop the server
                instance.stop("remote shutdown");
            }
        };
        shutdownThread.setPriority(Thread.MIN_PRIORITY);
        shutdownThread.start();
    }
}
