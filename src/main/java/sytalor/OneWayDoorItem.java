package sytalor;

import org.obrarix.items.InteractableItem;
import org.obrarix.rooms.instances.RoomTile;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;

public class OneWayDoorItem extends InteractableItem
{
    @Override
    public void onTrigger(Session session, int state)
    {
        RoomUser ru = session.getRoomUser();
        RoomTile front = this.getTileInFront();

        // Only from the front, one user at a time
        if (this.inUse() || !ru.at(front) || !ru.canMove())
        {
            return;
        }

        // The tile behind the door must be free
        RoomTile behind = new RoomTile(2 * this.x - front.x, 2 * this.y - front.y);
        if (!this.getRoom().canWalk(behind.x, behind.y))
        {
            return;
        }

        // Open the door and walk through it
        this.setUser(ru);
        // Movement stays locked during the walk through, until onTimeout unlocks it.
        ru.lockMovement();
        ru.overrideNextTile = true;
        ru.requestNewTrip(behind.x, behind.y);
        this.setTemporaryState("1");
        // The door closes after 2 timeout units, whether or not the user has arrived.
        this.setTimeout(2);
    }

    @Override
    protected void onTimeout()
    {
        // Passed: close the door and free the user
        if (this.getUser() != null)
        {
            this.getUser().unlockMovement();
            this.setUser(null);
        }
        // Closed even when no user was set.
        this.setTemporaryState("0");
    }
}
