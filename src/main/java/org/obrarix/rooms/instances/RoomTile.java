package org.obrarix.rooms.instances;

/**
 * A tile position in a room.
 */
public final class RoomTile {
    /**
     * Both fields are final; a tile never changes after it is made.
     */
    public final int x;
    public final int y;

    public RoomTile(int x, int y) {
	this.x = x;
	this.y = y;
    }
}
