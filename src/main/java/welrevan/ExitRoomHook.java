package welrevan;

import org.obrarix.events.EventListener;
import org.obrarix.sessions.Session;

/**
 * Closes the trade of a user leaving the room.
 */
public class ExitRoomHook implements EventListener
{
    @Override
    public boolean handle(Object subject, Object args)
    {
        Session session = (Session) subject;
        Trade trade = session.get("trade");

        if (trade != null)
        {
            // Closing for the leaving session sends both sides its user id, so the partner learns
            // who ended the trade.
            trade.close(session);
        }

        return true;
    }
}
