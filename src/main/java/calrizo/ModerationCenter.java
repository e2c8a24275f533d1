/*
 * Carries out moderation actions on online users and running rooms, and stores and looks up bans.
 * Each issue method first finds the live target or writes the ban row, then acts on the sessions.
 * It writes a support log entry only once the action has gone ahead, and returns false otherwise.
 * The ban lookups read support_bans rows, parse each into a ModerationBan and may drop expired
 * ones. One shared instance is reached through getInstance.
 */
package calrizo;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.RoomManager;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionManager;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;
import org.obrarix.support.SupportCenter;

public final class ModerationCenter {

	public boolean issueUserAlert(int issuerId, int userId, String message,
			String extraInfo) {

		Session sess = SessionManager.getInstance().getSessionByUserId(userId);

		// Returning here skips the support log, so alerts are recorded only when they were
		// delivered.
		if (sess == null) { // user isn't online
			return false;
		}

		sess.sendNotif(message);

		SupportCenter.getInstance().writeSupportLog(issuerId, userId, "alert",
				message, extraInfo);

		return true;
	}

	public boolean issueUserKick(int issuerId, int userId, String message,
			String extraInfo) {

		Session sess = SessionManager.getInstance().getSessionByUserId(userId);

		if (sess == null) { // user isn't online
			return false;
		}

		sess.kickFromRoom(message);

		SupportCenter.getInstance().writeSupportLog(issuerId, userId, "kick",
				message, extraInfo);

		return true;
	}

	public boolean issueRoomAlert(int issuerId, int roomId, String message,
			String extraInfo) {
		RoomInstance room = RoomManager.getInstance().getRoomInstance(roomId,
				false);

		if (room == null) { // room doesn't exist or isn't running
			return false;
		}

		ServerMessage msg = new ServerMessage(161);
		msg.appendStr(message);
		room.broadcast(msg);

		SupportCenter.getInstance().writeSupportLog(issuerId, roomId,
				"roomalert", message, extraInfo);

		return true;
	}

	public boolean issueRoomKick(int issuerId, int roomId, String message,
			String extraInfo) {
		RoomInstance room = RoomManager.getInstance().getRoomInstance(roomId,
				false);

		if (room == null) { // room doesn't exist or isn't running
			return false;
		}

		room.moderationKick(issuerId, message);
		SupportCenter.getInstance().writeSupportLog(issuerId, roomId,
				"roomkick", message, extraInfo);

		return true;
	}
	
	public boolean issueUserBan(int issuerId, int userId, String message, int hours, String extraInfo) {

		// The database computes the expiry from hours, so hours 24 gives NOW() plus one day. If no
		// row is inserted, the user stays connected and nothing is logged.
		if (ObraRix.getInstance().getDb().execute(
				"INSERT INTO support_bans(user_id,message,extra_info,issued_by,issued_at,expires_at) VALUES (?,?,?,?,NOW(),NOW() + INTERVAL ? HOUR)",
				userId, message, extraInfo, issuerId, hours) <= 0) {
			return false;
		}

		Session sess = SessionManager.getInstance().getSessionByUserId(userId);

		// An offline user is still banned, because the stored row alone makes AuthBanCheckHook
		// refuse the next login.
		if (sess != null) {
			sess.disconnect("banned");
		}

		SupportCenter.getInstance().writeSupportLog(issuerId, userId, "ban",
				message, extraInfo);

		return true;
	}
	
	public boolean issueIpBan(int issuerId, String ip, String message, int hours, String extraInfo) {

		if (ObraRix.getInstance().getDb().execute(
				"INSERT INTO support_bans(ip,message,extra_info,issued_by,issued_at,expires_at) VALUES (?,?,?,?,NOW(),NOW() + INTERVAL ? HOUR)",
				ip, message, extraInfo, issuerId, hours) <= 0) {
			return false;
		}

		// Every connected session from the banned address is cut, which may cover several accounts
		// that share it.
		for (Session sess : SessionManager.getInstance().getSessions()) {
			if (ip.equals(sess.getConnection().getIpAddress())) {
				sess.disconnect("banned");
			}
		}

		// An address ban has no target user, so 0 is logged as the target and the address is
		// appended to the extra info.
		SupportCenter.getInstance().writeSupportLog(issuerId, 0, "ipban",
				message, extraInfo + " (ip: " + ip + ")");

		return true;
	}

	public List<ModerationBan> getBansForIp(String ip, boolean includeExpired) {

		List<ModerationBan> bans = new ArrayList<ModerationBan>(0);
		// The address is escaped before it is placed in the query text. Every row for that address
		// is read, and expired ones are filtered out in the loop below, not in SQL.
		DatabaseResult result = ObraRix.getInstance().getDb().query(
				"SELECT * FROM support_bans WHERE ip='"
						+ SQLHelper.escape(ip) + "'");

		while (result.row()) {
			ModerationBan ban = ModerationBan.parse(result);
			if (!includeExpired && ban.hasExpired()) {
				continue;
			}
			bans.add(ban);
		}

		result.release();
		return bans;
	}
	
	public List<ModerationBan> getBansForUserId(int userId, boolean includeExpired) {

		List<ModerationBan> bans = new ArrayList<ModerationBan>(0);
		// userId is an int, so the concatenated query holds only digits and an optional minus
		// sign.
		DatabaseResult result = ObraRix.getInstance().getDb().query(
				"SELECT * FROM support_bans WHERE user_id=" + userId);

		while (result.row()) {
			ModerationBan ban = ModerationBan.parse(result);
			if (!includeExpired && ban.hasExpired()) {
				continue;
			}
			bans.add(ban);
		}

		result.release();
		return bans;
	}

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static final ModerationCenter instance = new ModerationCenter();

	public static final ModerationCenter getInstance() {
		return instance;
	}

}
