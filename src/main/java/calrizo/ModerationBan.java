/*
 * Holds one row of the support_bans table, filled by parse from a database result, and answers
 * whether the ban names a user, names an address, and is still in force.
 */
package calrizo;

import org.obrarix.net.messages.SerializableObject;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.storage.DatabaseResult;

public class ModerationBan implements SerializableObject {

	public int id;
	public int userId;
	public String ip;
	public String message;
	public long expiresAt;
	public long issuedAt;
	public int issuedBy;
	public String extraInfo;

	public boolean isUserBan() {
		if (userId != 0) {
			return true;
		}
		return false;
	}

	public boolean isIpBan() {
		if (ip != null) {
			return true;
		}
		return false;
	}

	/**
	 * The test is strictly later than expiresAt, so a ban whose expiry equals the current
	 * millisecond still counts as active; the clock read here is this JVM's.
	 */
	public boolean hasExpired() {
		if (System.currentTimeMillis() > expiresAt) {
			return true;
		}
		return false;
	}

	@Override
	public void serialize(ServerMessage msg) {
	}

	public static ModerationBan parse(DatabaseResult row) {

		ModerationBan ban = new ModerationBan();
		ban.id = row.getInt("id");
		ban.userId = row.getInt("user_id");
		ban.ip = row.getString("ip");
		ban.message = row.getString("message");
		ban.expiresAt = row.getTimestamp("expires_at").getTime();
		ban.issuedAt = row.getTimestamp("issued_at").getTime();
		ban.issuedBy = row.getInt("issued_by");
		ban.extraInfo = row.getString("extra_info");

		return ban;
	}

}
