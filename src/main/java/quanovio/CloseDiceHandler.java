/*
 * Closes a dice in the user's current room by triggering it with -1. It first checks that the
 * session has a room user and that the requested item is a DiceItem.
 */
package quanovio;

import org.obrarix.items.Item;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class CloseDiceHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        if (session.getRoomUser() == null)
            return;

        // -1 closes the dice
        Item item = session.getRoomInstance().getItem(request.readInt());
        if (item instanceof DiceItem)
            item.onTrigger(session, -1);
    }
}
