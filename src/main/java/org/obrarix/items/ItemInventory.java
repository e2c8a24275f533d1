package org.obrarix.items;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.storage.DatabaseResult;

/**
 * A user's items that stand in no room.
 */
public final class ItemInventory {
    private final int userId;
    private final Map<Integer, Item> items;

    public ItemInventory(int userId) {
	this.userId = userId;
	// Insertion order is kept, and refresh inserts by id, so items list lowest id first.
	this.items = new LinkedHashMap<Integer, Item>();
    }

    /** Reloads the items from the database. */
    public synchronized void refresh() {
	this.items.clear();
	// Only items standing in no room (room_id 0) belong here.
	DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT * FROM items WHERE owner_id=? AND room_id=0 ORDER BY id", this.userId);
	while(result.row()) {
	    Item item = Item.parse(result);
	    if(item != null) {
		this.items.put(item.id, item);
	    }
	}
	result.release();
    }

    public synchronized Item getItem(int itemId) {
	return this.items.get(itemId);
    }

    public synchronized boolean containsItem(int itemId) {
	return this.items.containsKey(itemId);
    }

    public synchronized Collection<Item> getItems() {
	// Returns a copy so callers can iterate without holding the lock.
	return new ArrayList<Item>(this.items.values());
    }

    /** Takes an item out of the inventory (not out of the database). */
    public synchronized Item removeItem(int itemId) {
	// Returns null when the item is not held.
	return this.items.remove(itemId);
    }

    /**
     * Puts an item in the inventory.
     * @param save Also give the item to this user in the database, out of any room
     */
    public synchronized void addItem(Item item, boolean save) {
	if(save) {
	    item.ownerId = this.userId;
	    // Dropping the loaded room stops state broadcasts to it.
	    item.roomId = 0;
	    item.setRoom(null);
	    item.savePosition();
	}
	// An item already held under the same id is replaced.
	this.items.put(item.id, item);
    }
}
