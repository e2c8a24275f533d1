package evteza;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Sends the presets of the room's dimmer (365): their count, the current one, then per preset
 * its id, background, colour and intensity.
 */
public class GetRoomDimmerEditDataHandler implements SessionMessageHandler
{
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response)
    {
        // With false, any user in the room may read the presets, not only the owner.
        RoomDimmerItem dimmer = RoomDimmerItem.get(session, false);
        if (dimmer == null)
        {
            return;
        }

        String[] data = dimmer.getData();
        response.init(365);
        // There are always three presets, numbered 1 to 3 below.
        response.appendInt(3);
        // data[1] is the current preset. A field that is not a number makes parseInt throw.
        response.appendInt(Integer.parseInt(data[1]));
        for (int i = 1; i <= 3; i++)
        {
            response.appendInt(i);
            // Preset i sits at indexes 3i-1, 3i and 3i+1, so for i = 2 that is 5, 6 and 7.
            response.appendInt(Integer.parseInt(data[3 * i - 1]));
            response.appendStr(data[3 * i]);
            response.appendInt(Integer.parseInt(data[3 * i + 1]));
        }
        session.send(response);
    }
}
