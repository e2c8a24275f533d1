/*
 * Ends the requester's open trade through Trade.close, which tells both users who closed it. A
 * session with no trade attached is ignored.
 */
package welrevan;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class StopTradeHandler implements SessionMessageHandler
{
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response)
    {
        Trade trade = session.get("trade");

        if (trade != null)
        {
            trade.close(session);
        }
    }
}
