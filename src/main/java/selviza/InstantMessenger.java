package selviza;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;

/**
 * The messenger of a session (attachment "messenger").
 */
public class InstantMessenger {
	
	private final Session session;
	/** Buddy user ids; the buddies live in the registry. */
	private final Set<Integer> buddies = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
	/** Open requests: sender id to name. */
	private final Map<Integer, String> requests;
	/** Buddy id to the data last sent. */
	private final Map<Integer, String> sent = new ConcurrentHashMap<Integer, String>();
	/** Buddies removed since the last update. */
	private final Set<Integer> removed = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
	
	/**
	 * Buddy ids and requests are copied once here; later changes come only through addBuddy,
	 * removeBuddy and addRequest.
	 */
	public InstantMessenger(Session session) {
		this.session = session;
		InstantMessengerService service = InstantMessengerService.getInstance();
		this.buddies.addAll(service.getBuddyListForUser(session.getUser().id).keySet());
		// A copy, so taking requests here leaves the service's map unchanged.
		this.requests = new ConcurrentHashMap<Integer, String>(service.getBuddyRequestsForUser(session.getUser().id));
	}
	
	public Session getSession() {
		return this.session;
	}
	
	public MessengerBuddy getBuddy(int userId) {
		// A registry entry is returned only for ids in this user's list; others give null.
		return this.buddies.contains(userId) ? InstantMessengerService.getInstance().getBuddy(userId, true) : null;
	}
	
	/** The client gets the buddy with the next update. */
	public void addBuddy(MessengerBuddy buddy) {
		this.buddies.add(buddy.userId);
		// Adding a buddy back before the next update cancels its pending removal.
		this.removed.remove(buddy.userId);
	}
	
	/** The client loses the buddy with the next update. */
	public void removeBuddy(int userId) {
		if (this.buddies.remove(userId)) {
			// Dropping the last sent data makes the buddy count as changed if added back.
			this.sent.remove(userId);
			this.removed.add(userId);
		}
	}
	
	/** Shows a request to the client (132: sender id, name). */
	public void addRequest(int fromUserId, String fromUsername) {
		this.requests.put(fromUserId, fromUsername);
		ServerMessage msg = new ServerMessage(132);
		msg.appendInt(fromUserId);
		msg.appendStr(fromUsername);
		this.session.send(msg);
	}
	
	/** Closes a request; false if it was not open. */
	public boolean takeRequest(int fromUserId) {
		return (this.requests.remove(fromUserId) != null);
	}
	
	/** Sends the buddies (12: count, buddies) and requests (314: count, id and name each). */
	public void sendBuddyList() {
		ServerMessage msg = new ServerMessage(12);
		this.appendBuddies(msg, false);
		this.session.send(msg);
		msg.init(314);
		// Copied so the count and the entries come from one snapshot while requests change
		// concurrently.
		Map<Integer, String> requests = new ConcurrentHashMap<Integer, String>(this.requests);
		msg.appendInt(requests.size());
		for (Map.Entry<Integer, String> request : requests.entrySet()) {
			msg.appendInt(request.getKey());
			msg.appendStr(request.getValue());
		}
		this.session.send(msg);
	}
	
	/** Sends the changes (13: count, removed ids; count, new or changed buddies). */
	public void sendUpdates() {
		ServerMessage msg = new ServerMessage(13);
		// Only the snapshot is cleared, so ids removed while the message is built wait for the
		// next update.
		List<Integer> gone = new ArrayList<Integer>(this.removed);
		this.removed.removeAll(gone);
		msg.appendInt(gone.size());
		for (Integer userId : gone) {
			msg.appendInt(userId);
		}
		this.appendBuddies(msg, true);
		this.session.send(msg);
	}
	
	/** Appends all buddies, or those whose data (online, room, motto...) differs from what was sent. */
	private void appendBuddies(ServerMessage msg, boolean changedOnly) {
		List<String> list = new ArrayList<String>();
		for (Integer userId : this.buddies) {
			MessengerBuddy buddy = this.getBuddy(userId);
			// Buddies without a registry entry are skipped and not counted.
			if (buddy != null) {
				ServerMessage data = new ServerMessage();
				data.appendObject(buddy);
				String state = data.toString();
				// put always runs first, so even a full send refreshes the data later updates
				// compare against.
				if (!state.equals(this.sent.put(userId, state)) || !changedOnly) {
					list.add(state);
				}
			}
		}
		// The count goes before the entries, which is why the list is built completely first.
		msg.appendInt(list.size());
		for (String state : list) {
			// Each entry is already serialized, so it is appended as it is.
			msg.append(state);
		}
	}
	
}
