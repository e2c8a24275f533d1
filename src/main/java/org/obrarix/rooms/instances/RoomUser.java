package org.obrarix.rooms.instances;

import java.util.LinkedHashMap;
import java.util.Map;

import org.obrarix.core.AttachmentBox;
import org.obrarix.net.messages.SerializableObject;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.users.User;

/**
 * A user (or, with no session, a pet or other figure) standing in a room instance.
 */
public final class RoomUser extends AttachmentBox implements SerializableObject {
    public final int virtualId;
    public int x;
    public int y;
    public float z;
    public int rotation;
    public boolean hasRoomOwner;
    public boolean hasRoomRights;
    public int danceId;
    public int carryItemId;
    public int carryItemTimer;
    /** Lets the next step enter a tile that is not walkable. */
    public boolean overrideNextTile;
    /** When the user last did something (System.currentTimeMillis). */
    public long lastActivity;

    private final RoomInstance room;
    private final User user;
    private final Session session;
    private final Map<String, String> statuses;
    private boolean movementLocked;
    private boolean walking;
    private int goalX;
    private int goalY;
    private boolean updateNeeded;

    public RoomUser(RoomInstance room, int virtualId, User user, Session session) {
	this.room = room;
	this.virtualId = virtualId;
	this.user = user;
	this.session = session;
	this.statuses = new LinkedHashMap<String, String>();
	this.lastActivity = System.currentTimeMillis();
    }

    public User getUser() {
	return this.user;
    }

    /** The user's session, null for a figure without one (a pet). */
    public Session getSession() {
	return this.session;
    }

    public RoomInstance getRoom() {
	return this.room;
    }

    public boolean at(RoomTile tile) {
	return (this.x == tile.x && this.y == tile.y);
    }

    /** Whether the user stands on or next to the tile. */
    public boolean touches(RoomTile tile) {
	// Diagonals count: (3,3) touches (4,4) but not (5,3).
	return (Math.abs(this.x - tile.x) <= 1 && Math.abs(this.y - tile.y) <= 1);
    }

    public boolean canMove() {
	return !this.movementLocked;
    }

    public void lockMovement() {
	this.movementLocked = true;
    }

    public void unlockMovement() {
	this.movementLocked = false;
    }

    /** Sets the tile the user walks to, one tile a tick. */
    public void requestNewTrip(int x, int y) {
	this.goalX = x;
	this.goalY = y;
	this.walking = true;
	this.lastActivity = System.currentTimeMillis();
    }

    /** Puts the user on a tile at once and stops any walk. */
    public void setPosition(int x, int y) {
	this.x = x;
	this.y = y;
	this.z = this.room.getModel().getHeight(x, y);
	this.walking = false;
	this.overrideNextTile = false;
	this.statuses.remove("mv");
	this.updateNeeded = true;
    }

    /** Takes one step towards the goal; called by the room's worker. */
    void move() {
	if(!this.walking) {
	    // Clears an "mv" left from the last step once the walk has ended.
	    if(this.statuses.remove("mv") != null) {
		this.updateNeeded = true;
	    }
	    return;
	}
	if(this.x == this.goalX && this.y == this.goalY) {
	    this.walking = false;
	    this.statuses.remove("mv");
	    this.updateNeeded = true;
	    return;
	}
	int dx = Integer.signum(this.goalX - this.x);
	int dy = Integer.signum(this.goalY - this.y);
	// Tries the diagonal first, then x only, then y only. From (2,2) to (5,2), dy is 0, so the
	// steps are (1,0), (1,0) and (0,0).
	int[][] steps = { { dx, dy }, { dx, 0 }, { 0, dy } };
	for(int[] step : steps) {
	    // A step of (0,0) is skipped when the goal is straight along one axis.
	    if(step[0] == 0 && step[1] == 0) {
		continue;
	    }
	    int nx = this.x + step[0];
	    int ny = this.y + step[1];
	    // The override lets one step through and is then used up.
	    if(this.overrideNextTile || this.room.canWalk(nx, ny)) {
		this.overrideNextTile = false;
		this.rotation = RoomUser.rotationTo(step[0], step[1]);
		this.x = nx;
		this.y = ny;
		this.z = this.room.getModel().getHeight(nx, ny);
		this.statuses.put("mv", nx + "," + ny + "," + this.z);
		this.updateNeeded = true;
		return;
	    }
	}
	// With every step blocked the walk is given up, not retried on the next tick.
	this.walking = false;
	this.statuses.remove("mv");
	this.updateNeeded = true;
    }

    /**
     * 0 is -y, 2 is +x, 4 is +y and 6 is -x; the odd values are the diagonals between them.
     */
    private static int rotationTo(int dx, int dy) {
	if(dx == 0) {
	    return (dy < 0) ? 0 : 4;
	}
	if(dx > 0) {
	    return (dy < 0) ? 1 : (dy == 0) ? 2 : 3;
	}
	return (dy < 0) ? 7 : (dy == 0) ? 6 : 5;
    }

    public void addStatus(String status) {
	this.addStatus(status, "");
    }

    public void addStatus(String status, String value) {
	// Synchronized because appendStatusString reads the map under the same lock.
	synchronized(this.statuses) {
	    this.statuses.put(status, value);
	}
	this.updateNeeded = true;
    }

    public void removeStatus(String status) {
	synchronized(this.statuses) {
	    this.statuses.remove(status);
	}
	this.updateNeeded = true;
    }

    /** Returns and clears whether the user's status changed since the last call. */
    boolean takeUpdateNeeded() {
	boolean needed = this.updateNeeded;
	this.updateNeeded = false;
	return needed;
    }

    /** Appends the position and the statuses ("/name value/name/"). */
    public void appendStatusString(ServerMessage msg) {
	msg.appendInt(this.virtualId);
	msg.appendInt(this.x);
	msg.appendInt(this.y);
	msg.appendStr(Float.toString(this.z));
	msg.appendInt(this.rotation);
	msg.appendInt(this.rotation);
	// Statuses flatctrl and "mv 3,4,0.0" give "/flatctrl/mv 3,4,0.0/"; no statuses give "/".
	StringBuilder str = new StringBuilder("/");
	synchronized(this.statuses) {
	    for(Map.Entry<String, String> status : this.statuses.entrySet()) {
		str.append(status.getKey());
		if(status.getValue().length() > 0) {
		    str.append(' ').append(status.getValue());
		}
		str.append('/');
	    }
	}
	msg.appendStr(str.toString());
    }

    @Override
    public void serialize(ServerMessage msg) {
	msg.appendInt(this.user.id);
	msg.appendStr(this.user.username);
	msg.appendStr(this.user.motto);
	msg.appendStr(this.user.figure);
	msg.appendInt(this.virtualId);
	msg.appendInt(this.x);
	msg.appendInt(this.y);
	msg.appendStr(Float.toString(this.z));
	msg.appendInt(this.rotation);
	// 1 for a user with a session, 2 for a figure without one.
	msg.appendInt((this.session != null) ? 1 : 2);
    }
}
