package calmevel;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.sessions.Session;
import org.obrarix.storage.DatabaseResult;

/**
 * calmevel
 * Enables support for favorite guestrooms.
 */
@ModuleInfo(
	name = "calmevel", 
	description = "Enables users to keep a list of favorite guestrooms.", 
	author = "Example Author", 
	url = "http://modules.example/calmevel/", 
	version = "1.0.0", 
	requires = {})
public final class calmevel extends Module {
	
	// Upper bound of favorite rooms per user, also sent in the login message.
	public static final int MAX_FAVS_PER_USER = 30;
	
	// Every handler reads the session attribute "favorites", which must be set before any of them
	// runs, or size() and contains() hit a null list.
	public calmevel() {
		// Register event listener and message handlers
		getAutoLoader().eventListener(Session.onLogin, new LoginHook());
		getAutoLoader().msgHandler(19, new AddFavoriteHandler());
		getAutoLoader().msgHandler(20, new RemoveFavoriteHandler());
		getAutoLoader().msgHandler(435, new GetFavoriteRoomsHandler());
	}
	
	/**
	 * Gets a list of the user's favorite room id's.
	 * @param userId User id.
	 * @return List of room id's.
	 */
	public static List<Integer> getFavoriteRoomsForUser(int userId) {
		// The initial capacity of 3 is only a sizing hint; the list grows as needed, and a user
		// without favorites gets an empty list, never null.
		List<Integer> favorites = new ArrayList<Integer>(3);
		// This returns every row for the user, duplicates included, in the order the database
		// gives.
		DatabaseResult result = ObraRix.getInstance().getDb().query(new StringBuilder().append("SELECT room_id FROM user_favoriterooms WHERE user_id=").append(userId).toString());
		while (result.row()) {
			favorites.add(result.getInt("room_id"));
		}
		// The result is released only after every row is read; the rows cannot be used after
		// release.
		result.release();
		// This is a new list on each call, and changing it does not touch the database.
		return favorites;
	}
	
	/**
	 * Adds a guestroom as favorite for the given user.
	 * @param userId User id.
	 * @param roomId Room id.
	 */
	public static void addFavoriteRoomForUser(int userId, int roomId) {
		// Nothing here stops a duplicate or an extra entry beyond MAX_FAVS_PER_USER, so callers
		// must check against the session list first.
		ObraRix.getInstance().getDb().execute(new StringBuilder()
				.append("INSERT INTO user_favoriterooms(user_id,room_id) VALUES (")
				.append(userId).append(",").append(roomId)
				.append(")").toString());
	}
	
	/**
	 * Removes a guestroom as favorite for the given user.
	 * @param userId User id.
	 * @param roomId Room id.
	 */
	public static void removeFavoriteRoomForUser(int userId, int roomId) {
		// Removes every matching row for the pair, so duplicates are deleted together.
		ObraRix.getInstance().getDb().execute(new StringBuilder()
				.append("DELETE FROM user_favoriterooms WHERE user_id=")
				.append(userId).append(" AND room_id=").append(roomId).toString());
	}
	
}
