/*
 * Lets a user in a room trigger an item. The message carries the item id and a requested state,
 * which are passed to the item's onTrigger.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.items.Item;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class UseItemHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        if (session.getRoomUser() == null)
            return;

        final Item item = session.getRoomInstance().getItem(request.readInt());
        // Both ints are always read, even when no item matches. A null item, or one for which
        // is('S') is false, is ignored.
        final int state = request.readInt();

        if (item != null && item.is('S'))
            item.onTrigger(session, state);
    }
}
