package welrifen;

import org.obrarix.ObraRix;
import org.obrarix.items.Item;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;

/**
 * A post.it / sticky note on the wall. customData is its colour, a space and its text, e.g. "FFFF33 the text".
 */
public class PostItItem extends Item
{
    public String getColor()
    {
        // Without a space the whole customData is the colour and the text is empty; e.g. "FFFF33"
        // gives colour "FFFF33" and text "".
        int space = this.customData.indexOf(' ');
        return (space < 0) ? this.customData : this.customData.substring(0, space);
    }

    public String getText()
    {
        int space = this.customData.indexOf(' ');
        // Only the first space splits, so spaces inside the text are kept: "FFFF33 a b" gives "a
        // b".
        return (space < 0) ? "" : this.customData.substring(space + 1);
    }

    /**
     * Saves a new colour and text and shows the note to the room (85).
     */
    public void update(String color, String text)
    {
        // Stored as colour, one space, text; a colour holding a space would move the split.
        this.customData = color + " " + text;
        ObraRix.getInstance().getDb().execute("UPDATE items SET customdata=? WHERE id=?", this.customData, this.id);

        // A note not placed in a room is still saved, just not broadcast.
        if (this.getRoom() != null)
        {
            ServerMessage msg = new ServerMessage(85);
            msg.appendObject(this);
            this.getRoom().broadcast(msg);
        }
    }

    /**
     * The post-it with the id in the session's room, or null.
     * @param edit Only for the room owner or a user with rights
     */
    public static PostItItem get(Session session, int itemId, boolean edit)
    {
        // A missing room user returns before getRoomInstance is reached.
        if (session.getRoomUser() == null || (edit && !session.getRoomUser().hasRoomRights && !session.getRoomUser().hasRoomOwner))
        {
            return null;
        }

        Item item = session.getRoomInstance().getItem(itemId);
        return (item instanceof PostItItem) ? (PostItItem) item : null;
    }
}
