/*
 * Answers message 229 from the session's badge inventory: the count and codes of all owned badges,
 * then the equipped count and the slot and badge pairs.
 */
package solvevex;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class GetBadgesHandler implements SessionMessageHandler {
    @Override
    public void handle(Session s, ClientMessage msg, ServerMessage resp) {
        BadgeInventory inv = s.get("badges");

        resp.init(229);
        resp.appendInt(inv.getBadges().size());
        for (String badge : inv.getBadges()) {
            resp.appendStr(badge);
        }
        inv.appendEquipped(resp);
        s.send(resp);
    }
}
