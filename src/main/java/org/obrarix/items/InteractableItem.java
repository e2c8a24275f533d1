package org.obrarix.items;

import org.obrarix.rooms.instances.RoomTile;
import org.obrarix.rooms.instances.RoomUser;

/**
 * A floor item that one room user at a time uses from the tile in front of it.
 */
public abstract class InteractableItem extends Item {
    private RoomUser user;

    /** The tile the item faces: rotation 0 north, 2 east, 4 south, 6 west. */
    public RoomTile getTileInFront() {
	// Any rotation other than 0, 2 or 4 faces west: at x=5, y=3, rotation 6 gives tile 4,3.
	switch(this.rotation) {
	case 0:
	    return new RoomTile(this.x, this.y - 1);
	case 2:
	    return new RoomTile(this.x + 1, this.y);
	case 4:
	    return new RoomTile(this.x, this.y + 1);
	default:
	    return new RoomTile(this.x - 1, this.y);
	}
    }

    /** Whether a user that is still in the room uses the item. */
    public boolean inUse() {
	// A user who has left the room no longer counts, even while still set here.
	return (this.user != null && this.getRoom() != null && this.getRoom().getAllUsers().contains(this.user));
    }

    public RoomUser getUser() {
	return this.user;
    }

    public void setUser(RoomUser user) {
	this.user = user;
    }
}
