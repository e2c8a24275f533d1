/*
 * Holds one side of a trade: its session, the items it offers and whether it has accepted. The
 * constructor marks the session with the trade under "trade" and a "trd" room status. The clear
 * method removes both, empties the offer and refreshes the inventory. Offer and acceptance changes
 * go out through the owning trade, and serialize writes the offer in the layout clients read.
 */
package welrevan;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.items.Item;
import org.obrarix.net.messages.SerializableObject;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;

public final class TradePartner implements SerializableObject
{
    private Trade trade;
    private Session session;
    private boolean accepted;
    private List<Item> offer;

    public TradePartner(Trade trade, Session session)
    {
        this.trade = trade;
        this.session = session;
        this.accepted = false;
        this.offer = new ArrayList<Item>(3);

        this.session.set("trade", this.trade);
        this.session.getRoomUser().addStatus("trd");
    }

    public void clear()
    {
        this.offer.clear();
        this.session.unset("trade");
        this.session.getRoomUser().removeStatus("trd");
        this.session.getItemInventory().refresh();
    }

    public void accept(boolean flag)
    {
        this.accepted = flag;

        // Message 109 announces this partner's user id and the new accept flag.
        ServerMessage msg = new ServerMessage(109);
        msg.appendInt(this.getSession().getUser().id);
        msg.appendBool(flag);

        this.trade.send(msg);

        if (this.trade.bothAccepted())
        {
            // Once both sides have accepted, the same message object is re-initialised as 111 and
            // sent as well.
            msg.init(111);
            this.trade.send(msg);
        }
    }

    public void confirm()
    {
        this.trade.complete();
    }

    public void addItem(Item item)
    {
        // Duplicate items and items failing the 'T' check are ignored without updating the trade.
        if (this.offer.contains(item))
        {
            return;
        }

        if (!item.is('T'))
        {
            return;
        }

        this.offer.add(item);

        this.trade.update();
    }

    public void removeItem(Item item)
    {
        this.offer.remove(item);
        this.trade.update();
    }

    public boolean verifyItems()
    {
        // Returns false as soon as any offered item is no longer in this session's inventory, so
        // an empty offer passes.
        for (Item item : this.offer)
        {
            if (!this.session.getItemInventory().containsItem(item.id))
            {
                return false;
            }
        }

        return true;
    }

    public void transferItems(TradePartner to)
    {
        for (Item item : this.offer)
        {
            // Each item is removed from this inventory before it is added to the partner's, one
            // item at a time.
            this.session.getItemInventory().removeItem(item.id);
            to.getSession().getItemInventory().addItem(item, true);
        }
    }

    public boolean accepted()
    {
        return this.accepted;
    }

    public Trade getTrade()
    {
        return this.trade;
    }

    public Session getSession()
    {
        return this.session;
    }

    public List<Item> getOffer()
    {
        return this.offer;
    }

    @Override
    public void serialize(ServerMessage msg)
    {
        msg.appendInt(this.getSession().getUser().id);
        msg.appendInt(this.offer.size());

        for (Item item : this.offer)
        {
            msg.appendInt(item.id);
            msg.appendChr(Character.toLowerCase(item.definition.getType()));
            // The item id is written twice per entry, once before and once after the lowercased
            // type letter.
            msg.appendInt(item.id);
            msg.appendInt(item.definition.id);
            msg.appendBool(true);
            msg.appendBool(true);
            msg.appendStr(""); // Extra data?
            msg.appendBool(false);
            msg.appendBool(false);
            msg.appendBool(false);

            // Don't know what this is for, but it needs an extra integer
            if (item.is('S'))
            {
                msg.appendInt(-1);
            }
        }
    }
}
