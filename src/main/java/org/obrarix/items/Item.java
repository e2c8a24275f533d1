package org.obrarix.items;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.SerializableObject;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.rooms.instances.RoomTile;
import org.obrarix.sessions.Session;
import org.obrarix.storage.DatabaseResult;

/**
 * An item (furniture). Its definition decides its type and flags; module implementations
 * (registered in ItemImplRegistry) override onTrigger and onTimeout.
 */
public abstract class Item implements SerializableObject {
    public int id;
    public ItemDefinition definition;
    public int ownerId;
    public String customData;
    /** The room the item stands in, 0 when it is in an inventory. */
    public int roomId;
    public int x;
    public int y;
    public float z;
    public int rotation;
    /** A wall item's position. */
    public String wallPosition;

    /** The loaded room the item stands in, or null. */
    private RoomInstance room;
    /** Milliseconds until onTimeout, 0 when no timeout runs. */
    private int timeout;

    public static Item parse(DatabaseResult result) {
	ItemDefinition definition = ItemManager.getInstance().getDefinition(result.getInt("definition_id"));
	if(definition == null) {
	    // Rows with an unknown definition yield null, and callers skip them.
	    return null;
	}
	// The definition picks the implementation class, so the fields are set on that subclass.
	Item item = definition.newInstance();
	item.id = result.getInt("id");
	item.ownerId = result.getInt("owner_id");
	item.customData = result.getString("customdata");
	item.roomId = result.getInt("room_id");
	item.x = result.getInt("x");
	item.y = result.getInt("y");
	item.z = result.getFloat("z");
	item.rotation = result.getInt("rotation");
	item.wallPosition = result.getString("wallpos");
	return item;
    }

    /** Whether the item's definition has the (upper-case) behaviour flag. */
    public boolean is(char flag) {
	return this.definition.is(flag);
    }

    public void delete() {
	ObraRix.getInstance().getDb().execute("DELETE FROM items WHERE id=?", this.id);
    }

    /** Saves the item's room, position and owner. */
    public void savePosition() {
	// Parameters follow the placeholder order; id binds last, for the WHERE.
	ObraRix.getInstance().getDb().execute("UPDATE items SET owner_id=?,room_id=?,x=?,y=?,z=?,rotation=?,wallpos=? WHERE id=?",
		this.ownerId, this.roomId, this.x, this.y, this.z, this.rotation, this.wallPosition, this.id);
    }

    public RoomInstance getRoom() {
	return this.room;
    }

    public void setRoom(RoomInstance room) {
	this.room = room;
    }

    public RoomTile getTile() {
	return new RoomTile(this.x, this.y);
    }

    /** Called when a user uses the item; items without an interaction ignore it. */
    public void onTrigger(Session session, int state) {
    }

    /** Called when a timeout set with setTimeout runs out; items without one ignore it. */
    protected void onTimeout() {
    }

    public boolean hasTimeout() {
	return (this.timeout > 0);
    }

    /**
     * Zero or negative seconds end a running timeout without calling onTimeout.
     */
    public void setTimeout(int seconds) {
	// Stored in milliseconds: setTimeout(3) gives 3000.
	this.timeout = seconds * 1000;
    }

    /** Counts a running timeout down; called by the room's worker. */
    public void cycle(int elapsedMs) {
	if(this.timeout > 0) {
	    // With 3000 left and 1200 elapsed per cycle, onTimeout runs on the third cycle.
	    this.timeout -= elapsedMs;
	    if(this.timeout <= 0) {
		// Reset before onTimeout so the handler can start a new timeout with setTimeout.
		this.timeout = 0;
		this.onTimeout();
	    }
	}
    }

    /** Sets and saves customData and shows the state to the room. */
    public void setPersistentState(String state) {
	this.customData = state;
	// Saves only customData; a position change needs savePosition.
	ObraRix.getInstance().getDb().execute("UPDATE items SET customdata=? WHERE id=?", state, this.id);
	this.broadcastState(state);
    }

    /** Shows a state to the room without keeping it. */
    public void setTemporaryState(String state) {
	this.broadcastState(state);
    }

    private void broadcastState(String state) {
	// An item in no loaded room is updated without being shown.
	if(this.room != null) {
	    ServerMessage msg = new ServerMessage(88);
	    msg.appendStr(Integer.toString(this.id));
	    msg.appendStr(state);
	    this.room.broadcast(msg);
	}
    }

    @Override
    public void serialize(ServerMessage msg) {
	// Wall items ('I') send the id as text and the wall position; floor items send coordinates and
	// size.
	if(this.is('I')) {
	    msg.appendStr(Integer.toString(this.id));
	    msg.appendInt(this.definition.id);
	    msg.appendStr(this.wallPosition);
	    msg.appendStr(this.customData);
	} else {
	    msg.appendInt(this.id);
	    msg.appendInt(this.definition.id);
	    msg.appendInt(this.x);
	    msg.appendInt(this.y);
	    msg.appendInt(this.definition.length);
	    msg.appendInt(this.definition.width);
	    msg.appendInt(this.rotation);
	    // z goes as text, so 1.5f is sent as "1.5".
	    msg.appendStr(Float.toString(this.z));
	    msg.appendStr(this.definition.color);
	    msg.appendStr("");
	    msg.appendInt(0);
	    msg.appendStr(this.customData);
	}
    }
}
