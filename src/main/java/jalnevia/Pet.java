/*
 * Holds one row of the pets table and moves pets between storage and room instances. list and load
 * read rows, and save writes back the room, tile and respect. addTo shows a placed pet by adding a
 * room user that carries the pet under the "pet" attachment; find later uses that attachment to
 * locate the pet by id. serialize writes the fields shared by the pet messages.
 */
package jalnevia;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.SerializableObject;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.users.User;

/**
 * A pet; placed, it is a room user without a session, with the attachment "pet".
 */
public class Pet implements SerializableObject
{
    public int id;
    public int ownerId;
    public String name;
    public int type;
    public int race;
    public String colour;
    public int respect;
    /** 0 while in the owner's pet inventory. */
    public int roomId;
    public int x;
    public int y;

    /** The pets matching the condition (with ? parameters). */
    public static List<Pet> list(String where, Object... params)
    {
        List<Pet> pets = new ArrayList<Pet>();
        // The condition is appended to the SQL text while values go as bound parameters, so
        // callers should keep user-supplied values in params.
        DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT * FROM pets WHERE " + where, params);
        while (result.row())
        {
            Pet pet = new Pet();
            pet.id = result.getInt("id");
            pet.ownerId = result.getInt("owner_id");
            pet.name = result.getString("name");
            pet.type = result.getInt("type");
            pet.race = result.getInt("race");
            pet.colour = result.getString("colour");
            pet.respect = result.getInt("respect");
            pet.roomId = result.getInt("room_id");
            pet.x = result.getInt("x");
            pet.y = result.getInt("y");
            pets.add(pet);
        }
        result.release();
        return pets;
    }

    public static Pet load(int id)
    {
        // An id with no row gives null; if several rows match, the first is taken.
        List<Pet> pets = list("id=?", id);
        return pets.isEmpty() ? null : pets.get(0);
    }

    /** Saves the room, tile and respect. */
    public void save()
    {
        ObraRix.getInstance().getDb().execute("UPDATE pets SET room_id=?,x=?,y=?,respect=? WHERE id=?",
                this.roomId, this.x, this.y, this.respect, this.id);
    }

    /** The pet's room user in the instance, null if it is not there. */
    public static RoomUser find(RoomInstance instance, int petId)
    {
        for (RoomUser user : instance.getAllUsers())
        {
            // Room users without a "pet" attachment give null and are skipped.
            Pet pet = user.get("pet");
            if (pet != null && pet.id == petId)
            {
                return user;
            }
        }
        return null;
    }

    /** Shows the pet in the instance at its tile, unless it is there already. */
    public void addTo(RoomInstance instance)
    {
        // Locking the instance makes the check and the add one step. RoomHook and PickUpPetHandler
        // lock the same instance, so a concurrent entry and placement cannot show the same pet
        // twice.
        synchronized (instance)
        {
            if (find(instance, this.id) != null)
            {
                return;
            }
            User user = new User();
            // The pet id serves as the user id, and type, race and colour are joined with spaces
            // into the figure; for example, type 0, race 2 and colour ffffff give "0 2 ffffff".
            user.id = this.id;
            user.username = this.name;
            user.motto = "";
            user.figure = this.type + " " + this.race + " " + this.colour;
            // The last argument is null because the pet has no session; RoomHook counts only room
            // users whose getSession is non-null.
            RoomUser roomUser = new RoomUser(instance, instance.nextVirtualId(), user, null);
            roomUser.set("pet", this);
            roomUser.x = this.x;
            roomUser.y = this.y;
            roomUser.z = instance.getModel().getHeight(this.x, this.y);
            instance.addRoomUser(roomUser);
        }
    }

    @Override
    public void serialize(ServerMessage msg)
    {
        msg.appendInt(this.id);
        msg.appendStr(this.name);
        msg.appendInt(this.type);
        msg.appendInt(this.race);
        msg.appendStr(this.colour);
    }
}
