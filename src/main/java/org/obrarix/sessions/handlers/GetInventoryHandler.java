/*
 * Serialises the session's whole item inventory into one message 140 and sends it to the client.
 * Each item is written as a fixed run of fields. A type 'V' definition adds a decoration kind
 * code, and an 'S' item adds two trailing fields. The item count is written both before and after
 * the list.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.items.Item;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class GetInventoryHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        response.init(140);
        response.appendInt(session.getItemInventory().getItems().size());

        for (Item item : session.getItemInventory().getItems()) {
            response.appendInt(item.id);
            response.appendInt(0);
            response.appendChr(item.definition.getType());
            response.appendInt(item.id);
            response.appendInt(item.definition.id);

            if (item.definition.is('V')) {
                // Decoration codes are wallpaper 2, landscape 3 and floor 4. A 'V' definition with
                // any other sprite appends nothing at this position.
                if (item.definition.sprite.equals("wallpaper"))
                    response.appendInt(2);
                else if (item.definition.sprite.equals("floor"))
                    response.appendInt(4);
                else if (item.definition.sprite.equals("landscape"))
                    response.appendInt(3);
            } else {
                response.appendInt(0);
            }

            response.appendStr(item.customData);
            response.appendBool(item.is('R'));
            response.appendBool(item.is('T'));
            response.appendBool(item.is('Z'));
            response.appendBool(item.is('M'));
            response.appendInt(-1);

            if (item.is('S')) {
                response.appendStr("");
                response.appendInt(-1);
            }
        }

        response.appendInt(session.getItemInventory().getItems().size());

        session.send(response);
    }
}
