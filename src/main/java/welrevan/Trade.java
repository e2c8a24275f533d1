package welrevan;

import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;

/**
 * A trade between two users in one room; both sessions hold it as attachment "trade".
 */
public final class Trade
{
    /**
     * Index 0 is the first session given to create and index 1 the second; confirmed uses the same
     * indexes.
     */
    private final TradePartner[] partners;
    private final boolean[] confirmed;
    private boolean open;

    private Trade(Session a, Session b)
    {
        this.partners = new TradePartner[] { new TradePartner(this, a), new TradePartner(this, b) };
        this.confirmed = new boolean[2];
        this.open = true;
    }

    /** Starts a trade (104: both user ids); null when either side already trades or both are one user. */
    public static synchronized Trade create(Session a, Session b)
    {
        if (b == null || a.has("trade") || b.has("trade") || a.getUser().id == b.getUser().id)
        {
            return null;
        }

        Trade trade = new Trade(a, b);

        ServerMessage msg = new ServerMessage(104);
        msg.appendInt(a.getUser().id);
        msg.appendInt(b.getUser().id);
        trade.send(msg);

        return trade;
    }

    public TradePartner getPartner(Session session)
    {
        return this.partners[this.indexOf(session)];
    }

    private int indexOf(Session session)
    {
        // Any session that is not partner 0 maps to 1, including one outside this trade.
        return (this.partners[0].getSession() == session) ? 0 : 1;
    }

    public void send(ServerMessage msg)
    {
        this.partners[0].getSession().send(msg);
        this.partners[1].getSession().send(msg);
    }

    /** Sends both offers (108) and takes back the accepts and confirms. */
    public synchronized void update()
    {
        ServerMessage msg = new ServerMessage(108);
        msg.appendObject(this.partners[0]);
        msg.appendObject(this.partners[1]);
        this.send(msg);

        // Any change to the offers withdraws both accepts and confirms, so neither side can
        // complete against an offer it has not yet been sent.
        for (int i = 0; i < 2; i++)
        {
            this.confirmed[i] = false;

            if (this.partners[i].accepted())
            {
                this.partners[i].accept(false);
            }
        }
    }

    public boolean bothAccepted()
    {
        return this.partners[0].accepted() && this.partners[1].accepted();
    }

    /** Notes the confirm of one side; counts only once both accepted. */
    public synchronized void confirm(Session session)
    {
        // A confirm that arrives before both sides accepted is dropped, not kept for later.
        if (this.bothAccepted())
        {
            this.confirmed[this.indexOf(session)] = true;
            this.getPartner(session).confirm();
        }
    }

    /** Swaps the offers (112) once both accepted and confirmed; a missing item closes the trade. */
    public synchronized void complete()
    {
        // Checking open makes a second complete after the trade ended do nothing.
        if (!this.open || !this.bothAccepted() || !this.confirmed[0] || !this.confirmed[1])
        {
            return;
        }

        for (TradePartner partner : this.partners)
        {
            // Every item is checked before any moves, so a failed check leaves both inventories
            // untouched. The trade is closed in the name of the side whose item failed.
            if (!partner.verifyItems())
            {
                this.close(partner.getSession());
                return;
            }
        }

        // Both transfers run under the same lock as update, so an offer cannot change between the
        // two.
        this.partners[0].transferItems(this.partners[1]);
        this.partners[1].transferItems(this.partners[0]);

        this.end(new ServerMessage(112));
    }

    /** Ends the trade without moving items (110: id of the user who closed it). */
    public synchronized void close(Session by)
    {
        ServerMessage msg = new ServerMessage(110);
        msg.appendInt(by.getUser().id);

        this.end(msg);
    }

    private void end(ServerMessage msg)
    {
        // end acts only once; a later close after complete, or a second close, sends nothing.
        if (this.open)
        {
            this.open = false;
            this.partners[0].clear();
            this.partners[1].clear();
            this.send(msg);
        }
    }
}
