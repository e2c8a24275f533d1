/*
 * Room holds one row of the rooms table. parse fills its fields from a DatabaseResult, and the
 * save methods write subsets of them back with UPDATE statements keyed by id. serialize writes a
 * fixed field sequence into a ServerMessage. The owner id decides whether parse reads the owner
 * name or the files column. Tags are kept as an array but stored as one space-joined string.
 */
package org.obrarix.rooms;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.SerializableObject;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;

public final class Room implements SerializableObject {
    /**
     * These values go into the state column and are sent by serialize through appendInt.
     */
    public static final byte STATE_OPEN        = 1;
    public static final byte STATE_DOORBELL    = 2;
    public static final byte STATE_PASSWORD    = 3;

    /* Room info */
    public int id;
    public int ownerId;
    public String ownerName;
    public String name;
    public String description;
    public String modelName;
    public String files;
    public int categoryId;

    /* Access data */
    public byte state;
    public String password;
    public int usersNow;
    public int usersMax;

    /* Decoration */
    public String wallpaper;
    public String floor;
    public String landscape;
    public boolean hideWalls;

    /* Meta */
    public int rating;
    public String icon;
    public String[] tags;

    /* Advanced */
    public boolean allowPets;
    public boolean allowPetsEat;
    public boolean allowWalkthrough;

    /**
     * @return Whether this room is a public room
     */
    public boolean isPublicRoom() {
	// ownerId 0 marks a public room; a negative id is neither public nor guest.
	return (this.ownerId == 0);
    }

    /**
     * @return Whether this room is a private room
     */
    public boolean isGuestRoom() {
	return (this.ownerId > 0);
    }

    /**
     * Saves the chosen room settings assuming that this instance holds all
     * information.
     */
    public void saveSettings() {
	// Joins the tags with single spaces, the inverse of the split in parse; for example {"a","b"}
	// becomes "a b". this.tags must be non-null.
	String tags = "";
	for(int i = 0; i < this.tags.length; i++) {
	    if(i > 0)
		tags += " ";
	    tags += this.tags[i];
	}

	// Only the settings fields are written; users_now, rating, the decoration and the owner keep
	// their stored values.
	ObraRix.getInstance().getDb().execute(
		new StringBuilder("UPDATE rooms SET ").
		append("name='").append(SQLHelper.escape(this.name)).append("',").
		append("description='").append(SQLHelper.escape(this.description)).append("',").
		append("category_id=").append(this.categoryId).append(",").
		append("state=").append(this.state).append(",").
		append("password='").append(SQLHelper.escape(this.password)).append("',").
		append("users_max=").append(this.usersMax).append(",").
		append("icon='").append(SQLHelper.escape(this.icon)).append("',").
		append("tags='").append(SQLHelper.escape(tags)).append("',").
		append("allow_pets=").append((this.allowPets) ? '1' : '0').append(",").
		append("allow_pets_eat=").append((this.allowPetsEat) ? '1' : '0').append(",").
		append("allow_walkthrough=").append((this.allowWalkthrough) ? '1' : '0').append(",").
		append("hide_walls=").append((this.hideWalls) ? '1' : '0').
		append(" WHERE id=").append(this.id).toString()
		);
    }

    /**
     * Saves the decoration settings of this room.
     */
    public void saveDecoration() {
	// Writes only the three decoration columns; hideWalls is saved by saveSettings instead.
	ObraRix.getInstance().getDb().execute(
		new StringBuilder("UPDATE rooms SET ").
		append("wallpaper='").append(SQLHelper.escape(this.wallpaper)).append("',").
		append("floor='").append(SQLHelper.escape(this.floor)).append("',").
		append("landscape='").append(SQLHelper.escape(this.landscape)).append("'").
		append(" WHERE id=").append(this.id).toString()
		);
    }

    /**
     * Writes only users_now, so a count change never touches the other settings.
     */
    public void saveUserCount() {
	ObraRix.getInstance().getDb().execute(
		new StringBuilder("UPDATE rooms SET users_now=").
		append(this.usersNow).
		append(" WHERE id=").append(this.id).toString()
		);
    }

    public void saveRating() {
	ObraRix.getInstance().getDb().execute(
		new StringBuilder("UPDATE rooms SET rating=").
		append(this.rating).
		append(" WHERE id=").append(this.id).toString()
		);
    }

    @Override
    public void serialize(ServerMessage msg) {
	// The field order, the constant booleans and the empty string form a fixed layout; moving one
	// field shifts every field after it.
	msg.appendInt(this.id);
	msg.appendBool(false);
	msg.appendStr(this.name);
	msg.appendStr(this.ownerName);
	msg.appendInt(this.state);
	msg.appendInt(this.usersNow);
	msg.appendInt(this.usersMax);
	msg.appendStr(this.description);
	msg.appendBool(true);
	msg.appendBool(true);
	msg.appendInt(this.rating);
	msg.appendInt(this.categoryId);
	msg.appendStr("");
	// The tag count comes before the tags, so a reader knows how many strings follow.
	msg.appendInt(this.tags.length);
	for(String tag : this.tags) {
	    msg.appendStr(tag);
	}
	// The icon goes through plain append, so unlike the appendStr fields it gets no trailing
	// tabulator byte.
	msg.append(this.icon);
	msg.appendBool(false);
    }

    public static Room parse(DatabaseResult result) {
	Room room = new Room();
	room.id = result.getInt("id");
	room.ownerId = result.getInt("owner_id");

	// A guest room reads the owner column, which the RoomManager queries alias from
	// users.username. A public room reads files instead, so the other field stays null.
	if(room.ownerId > 0) { // Guest room
	    room.ownerName = result.getString("owner");
	} else { // Public room
	    room.files = result.getString("files");
	}

	room.name = result.getString("name");
	room.description = result.getString("description");
	room.modelName = result.getString("model_name");
	room.categoryId = result.getInt("category_id");

	room.state = result.getByte("state");
	room.password = result.getString("password");
	room.usersNow = result.getInt("users_now");
	room.usersMax = result.getInt("users_max");

	room.wallpaper = result.getString("wallpaper");
	room.floor = result.getString("floor");
	room.landscape = result.getString("landscape");
	room.hideWalls = result.getBoolean("hide_walls");

	room.rating = result.getInt("rating");
	room.icon = result.getString("icon");

	String tags = result.getString("tags");
	// Splits on single spaces; an empty tags string yields one empty tag, so serialize sends a
	// count of 1.
	room.tags = tags.split(" ");

	room.allowPets = result.getBoolean("allow_pets");
	room.allowPetsEat = result.getBoolean("allow_pets_eat");
	room.allowWalkthrough = result.getBoolean("allow_walkthrough");
	return room;
    }
}
