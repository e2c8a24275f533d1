package evteza;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.util.SecurityUtil;

/**
 * Saves a preset of the room's dimmer (preset id, background, colour, intensity) and makes it the current one.
 */
public class UpdateRoomDimmerHandler implements SessionMessageHandler
{
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response)
    {
        // All four fields are read before the checks, so the message is consumed even when it is
        // ignored.
        RoomDimmerItem dimmer = RoomDimmerItem.get(session, true);
        int preset = request.readInt();
        int background = request.readInt();
        String color = SecurityUtil.filterStr(request.readStr());
        int intensity = request.readInt();

        // A comma would split the colour in customData
        if (dimmer == null || preset < 1 || preset > 3 || color.indexOf(',') >= 0)
        {
            return;
        }

        String[] data = dimmer.getData();
        // Saving a preset also makes it the current one.
        data[1] = Integer.toString(preset);
        // For preset 3 the indexes are 8, 9 and 10, the last three of the eleven fields.
        data[3 * preset - 1] = Integer.toString(background);
        data[3 * preset] = color;
        data[3 * preset + 1] = Integer.toString(intensity);
        dimmer.save(data);
    }
}
