/*
 * Answers :help with one system notification listing the chat commands the manager returns for
 * this session, one line each as ":name - description". The name is the map key, not the handler's
 * getCommand value.
 */
package pribelix;

import java.util.Map;

import org.obrarix.chatcommands.ChatCommandHandler;
import org.obrarix.chatcommands.ChatCommandManager;
import org.obrarix.sessions.Session;

public class HelpCommandHandler implements ChatCommandHandler {
    @Override
    public String getCommand() {
        return "help";
    }

    @Override
    public String getDescription() {
        return "Lists the commands you may use";
    }

    @Override
    public String getRequiredRight() {
        return null;
    }

    @Override
    public boolean handle(Session session, String payload) {
        StringBuilder msg = new StringBuilder("Commands you may use:\r\r");
        // getCommands is given the session, so the listing can differ per user.
        for (Map.Entry<String, ChatCommandHandler> cmd : ChatCommandManager.getInstance()
                .getCommands(session).entrySet()) {
            msg.append(":").append(cmd.getKey()).append(" - ")
               .append(cmd.getValue().getDescription()).append("\r");
        }
        session.sendSystemNotif(msg.toString());
        return true;
    }
}
