/*
 * Puts an item from the requester's inventory into the requester's own side of their open trade.
 * The request carries the item id, and a missing trade or an unknown item id does nothing.
 */
package welrevan;

import org.obrarix.items.Item;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class OfferTradeItemHandler implements SessionMessageHandler
{
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response)
    {
        Trade trade = session.get("trade");
        Item item = session.getItemInventory().getItem(request.readInt());

        if (trade != null && item != null)
        {
            trade.getPartner(session).addItem(item);
        }
    }
}
