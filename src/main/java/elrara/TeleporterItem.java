package elrara;

import org.obrarix.ObraRix;
import org.obrarix.items.InteractableItem;
import org.obrarix.items.Item;
import org.obrarix.items.ItemManager;
import org.obrarix.rooms.RoomManager;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.rooms.instances.RoomTile;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;

public class TeleporterItem extends InteractableItem
{
    /**
     * The first trigger only walks the user to the front tile. A trigger while standing there
     * steps them onto the teleporter, locks their movement and starts a 3 timeout.
     */
    @Override
    public void onTrigger(Session session, int state)
    {
        RoomUser ru = session.getRoomUser();
        RoomTile front = this.getTileInFront();

        // Walk to the tile in front of the teleporter first
        if (!ru.at(front) && ru.canMove())
        {
            ru.requestNewTrip(front.x, front.y);
        }
        // Already in front of the teleporter
        else if (ru.at(front))
        {
            // Not used by someone else
            if (!this.inUse())
            {
                // Set user info
                this.setUser(ru);

                // Stop them from moving and (ab)use the move override
                ru.lockMovement();
                ru.overrideNextTile = true;

                // Move to the teleporter location
                ru.requestNewTrip(this.x, this.y);

                // Set timeout for this tile
                this.setTimeout(3);
            }
        }
    }

    @Override
    protected void onTimeout()
    {
        // Read the user and whether the teleporter is in use before setUser(null) clears both.
        RoomUser ru = this.getUser();
        boolean present = this.inUse();

        // Free the teleporter and the user
        this.setUser(null);
        // With no user there is nobody to unlock or move.
        if (!present)
        {
            return;
        }
        ru.unlockMovement();

        // Find the linked teleporter
        Item link = ItemManager.getInstance().getItem(ObraRix.getInstance().getDb().queryInt(
            "SELECT linked_id FROM teleporter_links WHERE item_id=?", this.id));
        // With no link row, or a linked item that is in no room, the user is unlocked but stays on
        // this teleporter.
        if (link == null || link.roomId == 0)
        {
            return;
        }

        // Come out of it in this room, or enter its room on it
        if (link.roomId == this.roomId)
        {
            ru.setPosition(link.x, link.y);
        }
        else if (ru.getSession() != null)
        {
            RoomInstance other = RoomManager.getInstance().getRoomInstance(link.roomId, true);
            if (other != null)
            {
                Session s = ru.getSession();
                // Leave the current room before being prepared in the linked room, on the linked
                // item's tile.
                s.leaveRoom();
                s.prepareRoom(other, link.getTile());
            }
        }
    }
}
