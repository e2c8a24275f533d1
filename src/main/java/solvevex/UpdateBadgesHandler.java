package solvevex;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class UpdateBadgesHandler implements SessionMessageHandler {
    @Override
    public void handle(Session s, ClientMessage msg, ServerMessage resp) {
        BadgeInventory inv = s.get("badges");

        // pairs of slot and badge code
        inv.unequipAll();
        while (msg.remaining() > 0) {
            inv.equip(msg.readInt(), msg.readStr());
        }

        resp.init(228);
        // Outside a room this message is built but sent to nobody.
        resp.appendInt(s.getUser().id);
        inv.appendEquipped(resp);
        // the room is told as GetUserBadgesHandler tells the asker
        if (s.inRoom()) {
            s.getRoomInstance().broadcast(resp);
        }
    }
}
