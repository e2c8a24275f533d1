package org.obrarix.users;

import java.util.HashSet;
import java.util.Set;

import org.obrarix.ObraRix;
import org.obrarix.storage.DatabaseResult;

/**
 * A user's role: its level (higher outranks lower) and the rights it holds.
 */
public final class Role {
    public int id;
    public String name;
    public int level;
    private final Set<String> rights = new HashSet<String>();

    public boolean hasRight(String right) {
	return this.rights.contains(right);
    }

    /** Loads a role from the roles table; an unknown id gives a level 0 role with no rights. */
    public static Role load(int id) {
	Role role = new Role();
	role.id = id;
	role.name = "";
	// The rights column is space separated; empty pieces from doubled, leading or trailing spaces
	// are skipped, so an empty column gives no rights.
	DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT * FROM roles WHERE id=?", id);
	if(result.row()) {
	    role.name = result.getString("name");
	    role.level = result.getInt("level");
	    for(String right : result.getString("rights").split(" ")) {
		if(right.length() > 0) {
		    role.rights.add(right);
		}
	    }
	}
	// Released whether or not a row was found.
	result.release();
	return role;
    }
}
