package evteza;

import org.obrarix.ObraRix;
import org.obrarix.items.Item;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.sessions.Session;

/**
 * The room dimmer / moodlight. customData holds eleven comma separated fields: on (0/1), the current
 * preset (1-3), then per preset its background, colour and intensity.
 */
public class RoomDimmerItem extends Item
{
    private static final String DEFAULT_DATA = "0,1,1,#000000,255,1,#000000,255,1,#000000,255";

    /**
     * The fields of customData (the defaults while it has no eleven fields); preset n is at 3n-1 (background),
     * 3n (colour) and 3n+1 (intensity).
     */
    public String[] getData()
    {
        // The -1 limit keeps trailing empty fields, so "a,b,," still counts four fields and is not
        // cut short.
        String[] data = this.customData.split(",", -1);
        // Both branches give a new array, so callers may change it before passing it to save.
        return (data.length == 11) ? data : DEFAULT_DATA.split(",");
    }

    /**
     * Saves the fields and shows the dimmer to the room (85).
     */
    public void save(String[] data)
    {
        // This joins in the order getData splits. data must have at least one entry, and no field
        // may hold a comma, or the eleven-field layout breaks.
        StringBuilder sb = new StringBuilder(data[0]);
        for (int i = 1; i < data.length; i++)
        {
            sb.append(',').append(data[i]);
        }
        this.customData = sb.toString();
        ObraRix.getInstance().getDb().execute("UPDATE items SET customdata=? WHERE id=?", this.customData, this.id);

        // Outside a room the data is still saved, but nobody is sent 85.
        if (this.getRoom() != null)
        {
            ServerMessage msg = new ServerMessage(85);
            msg.appendObject(this);
            this.getRoom().broadcast(msg);
        }
    }

    /**
     * The dimmer in the session's room, or null.
     * @param edit Only for the room owner
     */
    public static RoomDimmerItem get(Session session, boolean edit)
    {
        // Room ownership is checked only when edit is true.
        if (session.getRoomUser() == null || (edit && !session.getRoomUser().hasRoomOwner))
        {
            return null;
        }

        RoomInstance room = session.getRoomInstance();
        // Only the first dimmer found is returned, so with several in the room the others are
        // never reached.
        for (Item item : room.getItems('I'))
        {
            if (item instanceof RoomDimmerItem)
            {
                return (RoomDimmerItem) item;
            }
        }
        return null;
    }
}
