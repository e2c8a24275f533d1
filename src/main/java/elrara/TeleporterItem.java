package elrara;

import org.obrarix.items.InteractableItem;
import org.obrarix.rooms.instances.RoomTile;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;

public class TeleporterItem extends InteractableItem
{
    @Override
    public void onTrigger(Session ref, int state)
    {
        RoomUser ru = ref.getRoomUser();
        RoomTile front = this.getTileInFront();

        // Walk to the tile in front of the teleporter first
        if (!ru.at(front) && ru.canMove())
        {
            ru.requestNewTrip(front.x, front.y);
        }
        // Already in front of the teleporter
        else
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
    }
}
