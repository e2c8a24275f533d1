/*
 * Starts a trade when a client picks another user in its room. The target is found by the virtual
 * id the client sends, and a trade between both sessions is created only in guest rooms.
 */
package welrevan;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class InitTradeHandler implements SessionMessageHandler
{
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response)
    {
        RoomUser initiator = session.getRoomUser();
        RoomUser other = session.getRoomInstance().getUserByVirtualId(request.readInt());

        if (initiator != null && other != null)
        {
            // Check room
            if (session.getRoomInstance().getInfo().isGuestRoom())
            {
                // Start trade
                Trade.create(initiator.getSession(), other.getSession());
            }
        }
    }
}
