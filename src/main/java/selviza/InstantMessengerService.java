package selviza;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.obrarix.ObraRix;
import org.obrarix.core.Logger;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;

/**
 * Provides the instant messenger functionality.
 */
public final class InstantMessengerService {
	
	/** Registry of instant messaging buddies. */
	private final Map<Integer, MessengerBuddy> registry = new ConcurrentHashMap<Integer, MessengerBuddy>();
	
	/**
	 * Can only be instantiated from within this class. (singleton)
	 */
	private InstantMessengerService() { }
	
	/**
	 * Gets a buddy from the registry.
	 * @param userId User id of the user to retrieve.
	 * @param attemptDbLoad Attempt to load the buddy from the database if missing from memory registry.
	 * @return Messenger buddy, or null if not found.
	 */
	public MessengerBuddy getBuddy(int userId, boolean attemptDbLoad) {
		// Registry entries are shared between all sessions; each access refreshes the entry's last
		// access time, which keeps it through cleanup.
		MessengerBuddy buddy = registry.get(userId);
		if (buddy == null && attemptDbLoad) {
			DatabaseResult result = ObraRix.getInstance().getDb().query(new StringBuilder()
					.append("SELECT id,username,figure,motto,lastonline,im_blockrequests FROM users WHERE id=")
					.append(userId).toString());
			// Only an existing user row is cached; an unknown id returns null and leaves the
			// registry unchanged.
			if (result.row()) {
				buddy = MessengerBuddy.parse(result);
				registry.put(buddy.userId, buddy);
			}
			result.release();
		}
		if (buddy != null) {
			buddy.updateRefLastAccessTime();
		}
		return buddy;
	}
	
	/**
	 * Loads buddies of the specified user.
	 * @param userId User id.
	 * @return Map of user id's and messenger buddy objects.
	 */
	public Map<Integer, MessengerBuddy> getBuddyListForUser(int userId) {
		// The UNION ALL covers both directions of a relation, since either user may be stored in
		// user_id or user2_id.
		Map<Integer, MessengerBuddy> buddies = new ConcurrentHashMap<Integer, MessengerBuddy>();
		DatabaseResult result = ObraRix.getInstance().getDb().query(new StringBuilder()
				.append("SELECT u.id,u.username,u.figure,u.motto,u.lastonline,u.im_blockrequests")
				.append(" FROM users u")
				.append(" INNER JOIN user_imbuddies rel ON u.id=rel.user_id")
				.append(" WHERE rel.user2_id=").append(userId).append(" AND rel.accepted=1")
				.append(" UNION ALL")
				.append(" SELECT u.id,u.username,u.figure,u.motto,u.lastonline,u.im_blockrequests")
				.append(" FROM users u")
				.append(" INNER JOIN user_imbuddies rel ON u.id=rel.user2_id")
				.append(" WHERE rel.user_id=").append(userId).append(" AND rel.accepted=1").toString());
		while (result.row()) {
			int buddyUserId = result.getInt("id");
			// An existing registry entry is reused rather than replaced, so online buddies keep
			// their live messenger reference.
			MessengerBuddy buddy = getBuddy(buddyUserId, false);
			if (buddy == null) {
				buddy = MessengerBuddy.parse(result);
				registry.put(buddy.userId, buddy);
			}
			buddies.put(buddy.userId, buddy);
		}
		result.release();
		return buddies;
	}
	
	/**
	 * Loads open buddy requests of the specified user.
	 * @param userId User id.
	 * @return Map of user id's via usernames.
	 */
	public Map<Integer, String> getBuddyRequestsForUser(int userId) {
		// Only pending requests sent to this user are listed, keyed by sender id; a repeated
		// sender id overwrites the earlier entry.
		Map<Integer, String> requests = new HashMap<Integer, String>();
		DatabaseResult result = ObraRix.getInstance().getDb().query(new StringBuilder()
				.append("SELECT u.id,u.username FROM users u")
				.append(" JOIN user_imbuddies rel ON u.id=rel.user_id")
				.append(" WHERE rel.user2_id=").append(userId).append(" AND rel.accepted=0").toString());
		while (result.row()) {
			requests.put(result.getInt("id"), result.getString("username"));
		}
		result.release();
		return requests;
	}
	
	/**
	 * Finds user search results for a user.
	 * @param criteria User search criteria.
	 * @return List of matching buddy objects.
	 */
	public List<MessengerBuddy> getUserSearchResults(String criteria) {
		// Results are not added to the registry, and at most 30 prefix matches are returned.
		List<MessengerBuddy> buddies = new ArrayList<MessengerBuddy>();
		DatabaseResult result = ObraRix.getInstance().getDb().query(new StringBuilder()
				.append("SELECT id,username,figure,motto,lastonline,im_blockrequests")
				.append(" FROM users WHERE username LIKE '")
				.append(SQLHelper.escape(criteria))
				.append("%' LIMIT 30;")
				.toString());
		while (result.row()) {
			// The registry instance is used when present so the online state stays current.
			MessengerBuddy buddy = getBuddy(result.getInt("id"), false);
			if (buddy == null) {
				buddy = MessengerBuddy.parse(result);
			}
			buddies.add(buddy);
		}
		result.release();
		return buddies;
	}
	
	/**
	 * Gets data of a user by username for a buddy request.
	 * @param username Username of the user to query.
	 * @return MessengerBuddy object with the according data, or null if not found.
	 */
	public MessengerBuddy getBuddyInfoByUsername(String username) {
		DatabaseResult result = ObraRix.getInstance().getDb().query(new StringBuilder()
				.append("SELECT id,username,figure,motto,lastonline,im_blockrequests")
				.append(" FROM users WHERE username='")
				.append(SQLHelper.escape(username))
				.append("'")
				.toString());
		// Like the search, this lookup bypasses the registry and never caches what it finds.
		MessengerBuddy buddy = result.row() ? MessengerBuddy.parse(result) : null;
		result.release();
		return buddy;
	}
	
	/**
	 * Creates a buddy request from one user to another.
	 * @param fromUserId Buddy request sender.
	 * @param fromUsername Username of the buddy request sender.
	 * @param toUserId Buddy request receiver.
	 */
	public void createBuddyRequest(int fromUserId, String fromUsername, int toUserId) {
		// Delete any previous pending request
		ObraRix.getInstance().getDb().execute(new StringBuilder()
				.append("DELETE FROM user_imbuddies WHERE ((user_id=")
				.append(fromUserId).append(" AND user2_id=").append(toUserId)
				.append(") OR (user_id=")
				.append(toUserId).append(" AND user2_id=").append(fromUserId)
				.append(")) AND accepted=0 LIMIT 1")
				.toString());
		
		// Add new relation (request, not accepted)
		ObraRix.getInstance().getDb().execute(new StringBuilder()
				.append("INSERT INTO user_imbuddies(user_id,user2_id) VALUES (")
				.append(fromUserId).append(",").append(toUserId)
				.append(")").toString());
		
		// Send buddy request event to user if online
		MessengerBuddy receiver = getBuddy(toUserId, true);
		// The database row is written first, so an offline receiver still sees the request on
		// their next login.
		if (receiver != null && receiver.online()) {
			receiver.messenger.addRequest(fromUserId, fromUsername);
		}
	}
	
	/**
	 * Accepts a buddy request.
	 * @param toUserId Accepting user id.
	 * @param fromUserId Originating user id.
	 */
	public void acceptBuddyRequest(int toUserId, int fromUserId) {
		// Set buddy relation as accepted
		ObraRix.getInstance().getDb().execute(new StringBuilder()
				.append("UPDATE user_imbuddies SET accepted=1 WHERE user_id=")
				.append(fromUserId).append(" AND user2_id=").append(toUserId)
				.toString());
		// Add new buddies to messenger instances
		MessengerBuddy buddy;
		// Only online users get live updates; the other side is loaded from the database if needed.
		if ((buddy = getBuddy(toUserId, false)) != null && buddy.online()) {
			buddy.messenger.addBuddy(getBuddy(fromUserId, true));
		}
		if ((buddy = getBuddy(fromUserId, false)) != null && buddy.online()) {
			buddy.messenger.addBuddy(getBuddy(toUserId, true));
		}
	}
	
	/**
	 * Deletes a buddy relation from the database.
	 * @param userId1 User id 1.
	 * @param userId2 User id 2.
	 */
	public void deleteRelation(int userId1, int userId2) {
		// LIMIT 1 removes a single row even if both directions of the relation exist.
		ObraRix.getInstance().getDb().execute(new StringBuilder()
				.append("DELETE FROM user_imbuddies WHERE (user_id=")
				.append(userId1).append(" AND user2_id=").append(userId2)
				.append(") OR (user_id=")
				.append(userId2).append(" AND user2_id=").append(userId1)
				.append(") LIMIT 1")
				.toString());
	}
	
	/**
	 * Performs a cleanup of the messenger buddy registry.
	 */
	public void cleanup() {
		int removed = 0;
		// The iterator of a ConcurrentHashMap tolerates concurrent additions, and its remove()
		// deletes the entry from the registry.
		for (Iterator<MessengerBuddy> it = registry.values().iterator(); it.hasNext(); ) {
			if (it.next().requiresUnload()) {
				it.remove();
				removed++;
			}
		}
		if (removed > 0) {
			Logger.getInstance().debug("InstantMessengerService", String.format("Cleaned %d buddies.", removed));
		}
	}
	
	/**
	 * Empties the buddy registry.
	 */
	public void clearRegistry() {
		registry.clear();
	}
	
	/**
	 * Gets the size of the buddy registry.
	 */
	public int registrySize() {
		return registry.size();
	}
	
	/** Singleton instance */
	private static final InstantMessengerService instance = new InstantMessengerService();
	
	/**
	 * Gets the singleton InstantMessengerService instance.
	 * @return InstantMessengerService instance.
	 */
	public static final InstantMessengerService getInstance() {
		return instance;
	}
	
}
