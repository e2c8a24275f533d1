/*
 * Maps one users row onto a User through parse, loading its Role with a second query by role_id.
 * The two save methods write back only credits and pixels, or only respect, by id, so other fields
 * changed in memory stay unsaved.
 */
package org.obrarix.users;

import org.obrarix.ObraRix;
import org.obrarix.storage.DatabaseResult;

/**
 * A user account, loaded at login.
 */
public final class User {
    public int id;
    public String username;
    public String figure;
    public String motto;
    public int credits;
    public int pixels;
    public int respect;
    public int dailyRespectPoints;
    public Role role;

    /** Reads a users row; the role is loaded from the roles table. */
    public static User parse(DatabaseResult result) {
	User user = new User();
	user.id = result.getInt("id");
	user.username = result.getString("username");
	user.figure = result.getString("figure");
	user.motto = result.getString("motto");
	user.credits = result.getInt("credits");
	user.pixels = result.getInt("pixels");
	user.respect = result.getInt("respect");
	user.dailyRespectPoints = result.getInt("daily_respect_points");
	// Role.load runs its own query; an unknown role_id gives a level 0 role with no rights rather
	// than null.
	user.role = Role.load(result.getInt("role_id"));
	return user;
    }

    public void saveCreditsAndPixels() {
	ObraRix.getInstance().getDb().execute("UPDATE users SET credits=?,pixels=? WHERE id=?",
		this.credits, this.pixels, this.id);
    }

    public void saveRespect() {
	ObraRix.getInstance().getDb().execute("UPDATE users SET respect=? WHERE id=?", this.respect, this.id);
    }
}
