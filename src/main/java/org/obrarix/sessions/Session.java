package org.obrarix.sessions;

import org.obrarix.ObraRix;
import org.obrarix.core.AttachmentBox;
import org.obrarix.core.Logger;
import org.obrarix.events.Event;
import org.obrarix.items.ItemInventory;
import org.obrarix.net.NetConnection;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.Room;
import org.obrarix.rooms.RoomManager;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.rooms.instances.RoomTile;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.users.User;

/**
 * The server side of one client connection: login, the dispatch of its messages and its place
 * in a room.
 */
public final class Session extends AttachmentBox implements NetConnection.ConnectionHandler {
    /** Login message id; the only message handled before login. */
    public static final int MSG_LOGIN = 415;

    /** Subject Session, args User; a false result refuses the login. */
    public static final Event onAuthenticate = new Event("OnAuthenticate");
    public static final Event onLogin = new Event("OnLogin");
    public static final Event onLogout = new Event("OnLogout");
    /** Fired once the room user and instance are set. */
    public static final Event onRoomEnter = new Event("OnRoomEnter");
    /** Fired while the room user and instance are still set. */
    public static final Event onRoomExit = new Event("OnRoomExit");

    private final int id;
    private final NetConnection connection;
    private User user;
    private ItemInventory itemInventory;
    private RoomInstance roomInstance;
    private RoomUser roomUser;
    /** Access to roomInstance is granted; enterRoom places the user. */
    private boolean roomAccess;
    /** Where enterRoom places the user, null for the door. */
    private RoomTile entryTile;

    Session(int id, NetConnection connection) {
	this.id = id;
	this.connection = connection;
    }

    public int getId() {
	return this.id;
    }

    @Override
    public void onNetNewMessage(ClientMessage msg) {
	// Login is matched before the user check, so it is the only message a logged-out session acts
	// on. A repeat login on a logged-in session is ignored.
	if(msg.getId() == MSG_LOGIN) {
	    if(this.user == null) {
		this.login(msg.readStr());
	    }
	    return;
	}
	// Every other message is dropped until a login succeeds.
	if(this.user == null) {
	    return;
	}
	SessionMessageHandler handler = SessionManager.getInstance().getHandler(msg.getId());
	if(handler != null) {
	    // A handler's exception is logged here and does not reach the connection.
	    try {
		handler.handle(this, msg, new ServerMessage());
	    } catch(Exception ex) {
		Logger.getInstance().error(this, String.format("Error handling message %d.", msg.getId()), ex);
	    }
	}
    }

    @Override
    public void onNetClose(String reason) {
	// This also covers waiting at a doorbell, where only roomInstance is set. leaveRoom cancels
	// that wait and may unload the room.
	if(this.roomUser != null || this.roomInstance != null) {
	    this.leaveRoom();
	}
	// onLogout fires only for sessions that logged in. endSession then drops the session from the
	// manager's maps.
	if(this.user != null) {
	    onLogout.fire(this);
	}
	SessionManager.getInstance().endSession(this);
    }

    /** Logs the user in with their ticket; an unknown ticket or a refused authentication leaves the session logged out. */
    private void login(String ticket) {
	User found = null;
	// An empty ticket skips the query and is refused like an unknown one.
	if(ticket.length() > 0) {
	    DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT * FROM users WHERE sso_ticket=?", ticket);
	    if(result.row()) {
		found = User.parse(result);
	    }
	    // The result is released on both paths, with or without a row, so the pooled connection
	    // goes back.
	    result.release();
	}
	if(found == null) {
	    ServerMessage msg = new ServerMessage(33);
	    msg.appendStr("Login incorrect");
	    this.send(msg);
	    return;
	}
	// A refusal sends nothing and leaves user null, so a later login message is still handled.
	if(!onAuthenticate.fire(this, found)) {
	    return;
	}
	// user must be set before onAuthenticated, which keys the online map by getUser().id. onLogin
	// fires only after the inventory is loaded.
	this.user = found;
	this.itemInventory = new ItemInventory(found.id);
	this.itemInventory.refresh();
	SessionManager.getInstance().onAuthenticated(this);
	this.send(new ServerMessage(3));
	onLogin.fire(this);
	Logger.getInstance().info("SessionMgr", String.format("%s logged in.", found.username));
    }

    /** Closes the connection; the session ends as for a client disconnect. */
    public void disconnect(String reason) {
	this.connection.close(reason);
    }

    public NetConnection getConnection() {
	return this.connection;
    }

    public User getUser() {
	return this.user;
    }

    public ItemInventory getItemInventory() {
	return this.itemInventory;
    }

    public RoomUser getRoomUser() {
	return this.roomUser;
    }

    public RoomInstance getRoomInstance() {
	return this.roomInstance;
    }

    public boolean inRoom() {
	return (this.roomUser != null);
    }

    public void send(ServerMessage msg) {
	if(!this.connection.closed()) {
	    this.connection.send(msg.getResult());
	}
    }

    public void sendNotif(String text) {
	ServerMessage msg = new ServerMessage(161);
	msg.appendStr(text);
	this.send(msg);
    }

    public void sendSystemNotif(String text) {
	ServerMessage msg = new ServerMessage(139);
	msg.appendStr(text);
	this.send(msg);
    }

    public void sendCreditBalance() {
	ServerMessage msg = new ServerMessage(6);
	// Credits go out as text with ".0" appended, e.g. 25 becomes "25.0".
	msg.appendStr(this.user.credits + ".0");
	this.send(msg);
    }

    public void sendPixelBalance() {
	ServerMessage msg = new ServerMessage(438);
	msg.appendInt(this.user.pixels);
	this.send(msg);
    }

    /** Tells the client whether it is the owner of (47) or has rights in (42) its room. */
    public void sendRoomPrivileges() {
	if(this.roomUser == null) {
	    return;
	}
	if(this.roomUser.hasRoomOwner) {
	    this.send(new ServerMessage(47));
	}
	if(this.roomUser.hasRoomRights) {
	    this.send(new ServerMessage(42));
	}
    }

    /**
     * Asks to enter a room: the owner and users with rights enter straight away; a banned user
     * or a full room is refused; otherwise the room's state decides (open, doorbell, password).
     */
    public void tryGetRoomAccess(int roomId, String password) {
	// Any earlier room or doorbell wait is dropped first, even if this request is then refused.
	this.leaveRoom();
	RoomInstance instance = RoomManager.getInstance().getRoomInstance(roomId, true);
	if(instance == null) {
	    this.sendError("Room not found");
	    return;
	}
	Room info = instance.getInfo();
	// Users with rights skip the ban, capacity, doorbell and password checks.
	if(!instance.hasRights(this.user.id)) {
	    if(instance.isBanned(this.user.id)) {
		this.sendCantEnter(4);
		return;
	    }
	    // A usersMax of 0 or less means no limit. With usersMax 25, the 26th user gets reason 1.
	    if(info.usersMax > 0 && info.usersNow >= info.usersMax) {
		this.sendCantEnter(1);
		return;
	    }
	    if(info.isGuestRoom() && info.state == Room.STATE_DOORBELL) {
		// Only roomInstance is set, not roomAccess, so enterRoom refuses until prepareRoom grants
		// access.
		this.roomInstance = instance;
		instance.ringDoorbell(this);
		return;
	    }
	    // The password is only checked for guest rooms in the password state.
	    if(info.isGuestRoom() && info.state == Room.STATE_PASSWORD && !info.password.equals(password)) {
		this.sendError("Incorrect flat password");
		return;
	    }
	}
	this.prepareRoom(instance, null);
    }

    /**
     * Grants access to a room (19, 69 and a guest room's decoration, 46); the client then asks for
     * the room data and enterRoom places the user.
     * @param entryTile Where the user appears, null for the model's door
     */
    public void prepareRoom(RoomInstance instance, RoomTile entryTile) {
	this.roomInstance = instance;
	this.roomAccess = true;
	this.entryTile = entryTile;
	this.send(new ServerMessage(19));
	ServerMessage msg = new ServerMessage(69);
	msg.appendStr(instance.getInfo().modelName);
	msg.appendInt(instance.getInfo().id);
	this.send(msg);
	Room info = instance.getInfo();
	if(info.isGuestRoom()) {
	    // Only decorations with a non-empty value are sent. msg is re-initialised for each one.
	    String[][] decorations = { { "wallpaper", info.wallpaper }, { "floor", info.floor }, { "landscape", info.landscape } };
	    for(String[] decoration : decorations) {
		if(decoration[1].length() > 0) {
		    msg.init(46);
		    msg.appendStr(decoration[0]);
		    msg.appendStr(decoration[1]);
		    this.send(msg);
		}
	    }
	}
    }

    /** Places the user in the room it was granted access to; false without access. */
    public boolean enterRoom() {
	// Access is good for one entry: it is cleared here, so a second call needs a new prepareRoom.
	if(!this.roomAccess || this.roomInstance == null || this.roomUser != null) {
	    return false;
	}
	this.roomAccess = false;
	this.roomUser = this.roomInstance.addUser(this, this.entryTile);
	onRoomEnter.fire(this);
	return true;
    }

    /** Takes the user out of its room (or the room it waits for) without telling the client. */
    public void leaveRoom() {
	RoomInstance instance = this.roomInstance;
	if(instance == null) {
	    return;
	}
	// onRoomExit fires before removeUser, so listeners still see the room user and instance.
	if(this.roomUser != null) {
	    onRoomExit.fire(this);
	    instance.removeUser(this.roomUser);
	}
	instance.cancelDoorbell(this);
	this.roomUser = null;
	this.roomInstance = null;
	this.roomAccess = false;
	// This is checked after removeUser, so the room unloads once its last user has left.
	if(instance.getAllUsers().isEmpty()) {
	    RoomManager.getInstance().unloadRoomInstance(instance.getInfo().id);
	}
    }

    /** Takes the user out of its room and sends it to the hotel view. */
    public void kickFromRoom() {
	this.leaveRoom();
	this.send(new ServerMessage(18));
    }

    /** Shows the message, then kicks the user from its room. */
    public void kickFromRoom(String message) {
	// The notice is sent before message 18 so the client gets it first.
	this.sendNotif(message);
	this.kickFromRoom();
    }

    private void sendError(String text) {
	ServerMessage msg = new ServerMessage(33);
	msg.appendStr(text);
	this.send(msg);
    }

    private void sendCantEnter(int reason) {
	ServerMessage msg = new ServerMessage(224);
	msg.appendInt(reason);
	this.send(msg);
    }

    @Override
    public String toString() {
	return (this.user != null) ? "Session " + this.user.username : "Session #" + this.id;
    }
}
