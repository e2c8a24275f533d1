package selviza;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.SerializableObject;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.users.User;

/**
 * A user as buddies see them (one per user, in the registry).
 */
public class MessengerBuddy implements SerializableObject {
	
	/** Offline and unused this long (ms): dropped by cleanup. */
	private static final long UNLOAD_AFTER = 10 * 60 * 1000;
	
	public int userId;
	public String username;
	public String figure;
	public String motto;
	/** Last logout, unix seconds. */
	public int lastOnline;
	public boolean blockRequests;
	/** The online user's messenger, null when offline. */
	public volatile InstantMessenger messenger;
	/**
	 * Set at creation; only updateRefLastAccessTime moves it forward.
	 */
	private volatile long lastAccess = System.currentTimeMillis();
	
	public static MessengerBuddy parse(DatabaseResult result) {
		MessengerBuddy buddy = new MessengerBuddy();
		buddy.userId = result.getInt("id");
		buddy.username = result.getString("username");
		buddy.figure = result.getString("figure");
		buddy.motto = result.getString("motto");
		buddy.lastOnline = result.getInt("lastonline");
		buddy.blockRequests = result.getBoolean("im_blockrequests");
		return buddy;
	}
	
	public boolean online() {
		return (this.messenger != null);
	}
	
	public boolean inRoom() {
		// Read once into a local, since the field can be set to null between the check and the
		// use.
		InstantMessenger messenger = this.messenger;
		return (messenger != null && messenger.getSession().inRoom());
	}
	
	public void updateRefLastAccessTime() {
		this.lastAccess = System.currentTimeMillis();
	}
	
	public boolean requiresUnload() {
		// Online buddies are never unloaded; offline ones only after more than 10 minutes (600000
		// ms) without access.
		return (!this.online() && System.currentTimeMillis() - this.lastAccess > UNLOAD_AFTER);
	}
	
	/** Goes offline, keeping the last figure and motto; stores the time. */
	public void logout() {
		// Must run while online: messenger is read here before it is set to null.
		User user = this.messenger.getSession().getUser();
		this.figure = user.figure;
		this.motto = user.motto;
		// Unix seconds as an int; the same value is kept in memory and written to lastonline.
		this.lastOnline = (int) (System.currentTimeMillis() / 1000);
		this.messenger = null;
		// The buddy already shows offline before this write.
		ObraRix.getInstance().getDb().execute("UPDATE users SET lastonline=? WHERE id=?", this.lastOnline, this.userId);
	}
	
	/** Id, username, figure, motto, online, in a room, last logout time. */
	@Override
	public void serialize(ServerMessage msg) {
		// One read of messenger, so figure, motto and the online flag all follow the same state.
		InstantMessenger messenger = this.messenger;
		// Online: figure and motto from the session
		User user = (messenger != null) ? messenger.getSession().getUser() : null;
		msg.appendInt(this.userId);
		msg.appendStr(this.username);
		msg.appendStr((user != null) ? user.figure : this.figure);
		msg.appendStr((user != null) ? user.motto : this.motto);
		msg.appendBool(user != null);
		// inRoom reads messenger again, so it can be false while the online flag above is true.
		msg.appendBool(this.inRoom());
		msg.appendInt(this.lastOnline);
	}
	
}
