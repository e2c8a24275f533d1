/*
 * Lets the room owner flip the on/off field of the room's dimmer; saving stores the updated fields
 * and broadcasts the dimmer to the room with 85.
 */
package evteza;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Turns the room's dimmer on or off.
 */
public class SwitchRoomDimmerStatusHandler implements SessionMessageHandler
{
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response)
    {
        RoomDimmerItem dimmer = RoomDimmerItem.get(session, true);
        if (dimmer != null)
        {
            String[] data = dimmer.getData();
            // Any value other than "1" counts as off and becomes "1".
            data[0] = data[0].equals("1") ? "0" : "1";
            dimmer.save(data);
        }
    }
}
