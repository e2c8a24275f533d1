package org.obrarix.rooms.instances;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.obrarix.items.Item;
import org.obrarix.items.ItemManager;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.Room;
import org.obrarix.rooms.RoomManager;
import org.obrarix.rooms.RoomModel;
import org.obrarix.sessions.Session;
import org.obrarix.users.User;

/**
 * A loaded room: its users, items, rights, bans and doorbell, ticked by a RoomWorker.
 */
public final class RoomInstance {
    private final Room info;
    private final RoomModel model;
    private int workerIndex;
    private final Map<Integer, RoomUser> users;
    private final Map<Integer, Item> items;
    private final Map<Integer, String> rights;
    private final Map<Integer, Long> bans;
    private final Map<String, Session> doorbell;
    private final AtomicInteger nextVirtualId;
    private int elapsedMs;

    public RoomInstance(Room info, RoomModel model) {
	this.info = info;
	this.model = model;
	// Sorted by virtual id; these maps can be read while other threads add or remove entries.
	this.users = new ConcurrentSkipListMap<Integer, RoomUser>();
	this.items = new ConcurrentSkipListMap<Integer, Item>();
	this.rights = new ConcurrentHashMap<Integer, String>();
	this.bans = new ConcurrentHashMap<Integer, Long>();
	this.doorbell = new ConcurrentHashMap<String, Session>();
	this.nextVirtualId = new AtomicInteger();
    }

    /** Loads the room's items and rights. */
    public void load() {
	for(Item item : ItemManager.getInstance().getItemsForRoom(this.info.id)) {
	    item.setRoom(this);
	    this.items.put(item.id, item);
	}
	this.rights.putAll(RoomManager.getInstance().getRightsForRoom(this.info.id));
    }

    /** Drops the room's users and items. */
    public void unload() {
	this.users.clear();
	this.items.clear();
	this.doorbell.clear();
	// The room then counts as empty and the count is saved.
	this.info.usersNow = 0;
	this.info.saveUserCount();
    }

    public Room getInfo() {
	return this.info;
    }

    public RoomModel getModel() {
	return this.model;
    }

    public void setWorkerIndex(int index) {
	this.workerIndex = index;
    }

    public int getWorkerIndex() {
	return this.workerIndex;
    }

    /** Sends a message to every user in the room. */
    public void broadcast(ServerMessage msg) {
	// Encoded once and the same bytes sent to everyone.
	byte[] data = msg.getResult();
	for(RoomUser user : this.users.values()) {
	    Session session = user.getSession();
	    // Figures without a session and closed connections are skipped.
	    if(session != null && !session.getConnection().closed()) {
		session.getConnection().send(data);
	    }
	}
    }

    /** Advances the room by one tick: walking users, item timeouts (each second) and status updates. */
    public void tick(int elapsed) {
	List<RoomUser> changed = new ArrayList<RoomUser>();
	for(RoomUser user : this.users.values()) {
	    // Everyone moves before statuses are collected, so one message carries all of this tick's
	    // steps.
	    user.move();
	}
	this.elapsedMs += elapsed;
	// Time adds up across ticks; with RoomWorker.TICK_MS of 500, items cycle every second tick
	// with 1000 ms.
	if(this.elapsedMs >= 1000) {
	    for(Item item : this.items.values()) {
		item.cycle(this.elapsedMs);
	    }
	    // Reset to 0, so time past 1000 is not carried into the next second.
	    this.elapsedMs = 0;
	}
	for(RoomUser user : this.users.values()) {
	    // Taking the flag clears it, so each change is broadcast once.
	    if(user.takeUpdateNeeded()) {
		changed.add(user);
	    }
	}
	if(!changed.isEmpty()) {
	    ServerMessage msg = new ServerMessage(34);
	    msg.appendInt(changed.size());
	    for(RoomUser user : changed) {
		user.appendStatusString(msg);
	    }
	    this.broadcast(msg);
	}
    }

    /** Whether a user could step on the tile: open in the heightmap, no blocking floor item, nobody standing there. */
    public boolean canWalk(int x, int y) {
	if(!this.model.isOpen(x, y)) {
	    return false;
	}
	for(Item item : this.items.values()) {
	    // 'S' items block their tile unless they are also 'W'.
	    if(item.is('S') && !item.is('W') && item.x == x && item.y == y) {
		return false;
	    }
	}
	for(RoomUser user : this.users.values()) {
	    if(user.x == x && user.y == y) {
		return false;
	    }
	}
	return true;
    }

    /** Places a session's user in the room, at the tile given or the model's door, and shows it to the room. */
    public RoomUser addUser(Session session, RoomTile tile) {
	User user = session.getUser();
	// Virtual ids start at 1 and only grow within this instance.
	RoomUser roomUser = new RoomUser(this, this.nextVirtualId.incrementAndGet(), user, session);
	roomUser.hasRoomOwner = (this.info.ownerId == user.id);
	roomUser.hasRoomRights = this.hasRights(user.id);
	if(roomUser.hasRoomRights) {
	    roomUser.addStatus("flatctrl");
	}
	if(tile != null) {
	    roomUser.x = tile.x;
	    roomUser.y = tile.y;
	} else {
	    roomUser.x = this.model.doorX;
	    roomUser.y = this.model.doorY;
	    roomUser.rotation = this.model.doorRotation;
	}
	// From the heightmap only; a closed tile gives 0.
	roomUser.z = this.model.getHeight(roomUser.x, roomUser.y);
	this.addRoomUser(roomUser);
	// Counts only users with a session, so pets do not count.
	this.info.usersNow = this.countSessions();
	this.info.saveUserCount();
	return roomUser;
    }

    /** Adds a room user (also one without a session) and shows it to the room. */
    public void addRoomUser(RoomUser user) {
	this.users.put(user.virtualId, user);
	ServerMessage msg = new ServerMessage(28);
	msg.appendInt(1);
	msg.appendObject(user);
	this.broadcast(msg);
	// Cleared because message 34 below already carries this status; the next tick would send it
	// again.
	user.takeUpdateNeeded();
	// The message can be reused here because broadcast has already taken its bytes.
	msg.init(34);
	msg.appendInt(1);
	user.appendStatusString(msg);
	this.broadcast(msg);
    }

    /** Returns a new virtual id, for room users added with addRoomUser. */
    public int nextVirtualId() {
	return this.nextVirtualId.incrementAndGet();
    }

    /** Takes a user out of the room and tells the room. */
    public void removeUser(RoomUser user) {
	// A second removal returns here, with no second 29 and no count save.
	if(this.users.remove(user.virtualId) == null) {
	    return;
	}
	ServerMessage msg = new ServerMessage(29);
	msg.appendStr(Integer.toString(user.virtualId));
	this.broadcast(msg);
	this.info.usersNow = this.countSessions();
	this.info.saveUserCount();
    }

    private int countSessions() {
	int count = 0;
	for(RoomUser user : this.users.values()) {
	    if(user.getSession() != null) {
		count++;
	    }
	}
	return count;
    }

    public Collection<RoomUser> getAllUsers() {
	return this.users.values();
    }

    public RoomUser getUserByVirtualId(int virtualId) {
	return this.users.get(virtualId);
    }

    public RoomUser getUserByUserId(int userId) {
	for(RoomUser user : this.users.values()) {
	    if(user.getSession() != null && user.getUser().id == userId) {
		return user;
	    }
	}
	return null;
    }

    public RoomUser getUserByUsername(String username) {
	for(RoomUser user : this.users.values()) {
	    if(user.getSession() != null && user.getUser().username.equalsIgnoreCase(username)) {
		return user;
	    }
	}
	return null;
    }

    /** Items with the behaviour flag ('S' floor, 'I' wall ...). */
    public List<Item> getItems(char flag) {
	List<Item> list = new ArrayList<Item>();
	for(Item item : this.items.values()) {
	    if(item.is(flag)) {
		list.add(item);
	    }
	}
	return list;
    }

    public Item getItem(int itemId) {
	return this.items.get(itemId);
    }

    /** Puts an item in the room at its position, saves it and shows it. */
    public void addItem(Item item) {
	item.roomId = this.info.id;
	item.setRoom(this);
	item.savePosition();
	this.items.put(item.id, item);
	// Items flagged 'I' use 83, others 93; removal uses 84 and 94 the same way.
	ServerMessage msg = new ServerMessage(item.is('I') ? 83 : 93);
	msg.appendObject(item);
	this.broadcast(msg);
    }

    /** Takes an item out of the room and tells the room; the database row is left as it is. */
    public Item removeItem(int itemId) {
	Item item = this.items.remove(itemId);
	if(item != null) {
	    item.setRoom(null);
	    ServerMessage msg = new ServerMessage(item.is('I') ? 84 : 94);
	    msg.appendStr(Integer.toString(item.id));
	    this.broadcast(msg);
	}
	return item;
    }

    /** Takes an item out of the room back into its owner's inventory. */
    public void pickupItem(int itemId, Session session) {
	Item item = this.removeItem(itemId);
	if(item == null) {
	    return;
	}
	// Room id 0 is saved, taking the item out of any room.
	item.roomId = 0;
	item.savePosition();
	Session owner = (session.getUser().id == item.ownerId) ? session
		: org.obrarix.sessions.SessionManager.getInstance().getSessionByUserId(item.ownerId);
	if(owner != null) {
	    owner.getItemInventory().addItem(item, false);
	}
    }

    /** Whether the user owns the room or has rights in it. */
    public boolean hasRights(int userId) {
	// The owner has rights without an entry in the map.
	return (this.info.ownerId == userId || this.rights.containsKey(userId));
    }

    public boolean addRights(int userId, String username) {
	// A duplicate returns false without writing to the database.
	if(this.rights.containsKey(userId)) {
	    return false;
	}
	this.rights.put(userId, username);
	RoomManager.getInstance().addRoomRights(this.info.id, userId);
	return true;
    }

    public boolean removeRights(int userId) {
	if(this.rights.remove(userId) == null) {
	    return false;
	}
	RoomManager.getInstance().removeRoomRights(this.info.id, userId);
	return true;
    }

    /** Bans a user from the room for the given seconds. */
    public void addRoomBan(int userId, int seconds) {
	// Multiplied as a long so large bans do not overflow: 3,000,000 seconds is 3,000,000,000 ms,
	// past the int range.
	this.bans.put(userId, System.currentTimeMillis() + seconds * 1000L);
    }

    public boolean isBanned(int userId) {
	Long expires = this.bans.get(userId);
	if(expires == null) {
	    return false;
	}
	// Expired bans are removed when they are next checked.
	if(expires < System.currentTimeMillis()) {
	    this.bans.remove(userId);
	    return false;
	}
	return true;
    }

    /** Rings the users with rights in the room (91 with the name); the waiting user gets 91 without one. */
    public void ringDoorbell(Session session) {
	// Keyed by lowercase name so the answer matches whatever case the name is given in; ringing
	// again replaces the earlier session.
	this.doorbell.put(session.getUser().username.toLowerCase(), session);
	ServerMessage msg = new ServerMessage(91);
	msg.appendStr(session.getUser().username);
	for(RoomUser user : this.users.values()) {
	    if(user.hasRoomRights && user.getSession() != null) {
		user.getSession().send(msg);
	    }
	}
	// Cleared so the ringing user gets 91 without the name.
	msg.init(91);
	session.send(msg);
    }

    public void cancelDoorbell(Session session) {
	if(session.getUser() != null) {
	    // Removes the entry only while it still holds this session, so a later ring under the same
	    // name stays.
	    this.doorbell.remove(session.getUser().username.toLowerCase(), session);
	}
    }

    /** Lets a user that rang the doorbell in (41, then the room). */
    public void answerDoorbellAndAllowEnter(String username) {
	Session session = this.doorbell.remove(username.toLowerCase());
	// Only a session still waiting for this room is let in.
	if(session != null && session.getRoomInstance() == this) {
	    session.send(new ServerMessage(41));
	    session.prepareRoom(this, null);
	}
    }

    /** Kicks every user but the issuer out of the room with a message. */
    public void moderationKick(int issuerId, String message) {
	// Copied because kicking takes users out of the map during the loop.
	for(RoomUser user : new ArrayList<RoomUser>(this.users.values())) {
	    if(user.getSession() != null && user.getUser().id != issuerId) {
		user.getSession().kickFromRoom(message);
	    }
	}
    }
}
