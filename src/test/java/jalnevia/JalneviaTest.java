/*
 * Tests the pet module through its messages: name checks, the pet inventory, placing and picking
 * up with their restrictions, pet info, respect spending, and whether a placed pet is still found
 * after the room reloads. The helpers insert a pet named Rex, create a room with pets allowed, and
 * perform the enter exchange.
 */
package jalnevia;

import static org.junit.Assert.*;
import static org.obrarix.TestServer.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.obrarix.rooms.RoomManager;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.sessions.SessionManager;

/** Pet names, inventory, placing, picking up, info and respect. */
public class JalneviaTest {
    @BeforeClass
    public static void up() throws Exception {
        start();
    }

    private static int pet(Client owner) {
        return db().executeReturnKey("INSERT INTO pets(owner_id,name) VALUES (?,'Rex')", userId(owner.name));
    }

    private static int petRoom(Client owner) {
        int room = room(owner.name, 0, "");
        db().execute("UPDATE rooms SET allow_pets=1 WHERE id=?", room);
        return room;
    }

    /**
     * Entering is 391 answered by 69, then 126 answered by 34, and the helper waits for both
     * replies.
     */
    private static void enter(Client c, int room) throws Exception {
        c.send(391, room, "");
        c.expect(69);
        c.send(126);
        c.expect(34);
    }

    @Test
    public void nameCheckAcceptsOnlyGoodNames() throws Exception {
        Client c = login("name");
        c.send(42, "Rex1");
        // Reply 36 codes are 0 for Rex1, 1 for the empty name and for the sixteen-letter name, and
        // 2 for a name containing a space.
        assertEquals(vl64(0), c.expect(36));
        c.send(42, "");
        assertEquals(vl64(1), c.expect(36));
        c.send(42, "abcdefghijklmnop");
        assertEquals(vl64(1), c.expect(36));
        c.send(42, "Re x");
        assertEquals(vl64(2), c.expect(36));
    }

    @Test
    public void ownerPlacesAndPicksUpOthersCannot() throws Exception {
        Client o = login("owner"), g = login("guest");
        int room = room(o.name, 0, ""), pet = pet(o);
        enter(o, room);
        enter(g, room);
        String inventory = vl64(1) + vl64(pet) + "Rex\2";
        o.send(3000);
        assertTrue(o.expect(600).startsWith(inventory));
        // Each refused placement is checked by the guest seeing no 28 within half a second.
        o.send(3002, pet, 3, 3); // the room allows no pets
        g.none(28, 500);
        // allowPets is switched on in the loaded room instance only, not in the database.
        RoomManager.getInstance().getRoomInstance(room, false).getInfo().allowPets = true;
        // Even with pets allowed, the guest cannot place the owner's pet.
        g.send(3002, pet, 3, 3);
        g.none(28, 500);
        o.send(3002, pet, 0, 0); // the owner's own tile
        g.none(28, 500);
        o.send(3002, pet, 3, 3);
        assertTrue(g.expect(28).contains("Rex\2"));
        o.send(3000);
        // Once the pet is placed, the owner's inventory count is 0. After it is picked up, Rex is
        // listed again.
        assertEquals(vl64(0), o.expect(600));
        g.send(3003, pet);
        // The guest's pickup produces no 29, while the owner's does.
        g.none(29, 500);
        o.send(3003, pet);
        g.expect(29);
        o.send(3000);
        assertTrue(o.expect(600).startsWith(inventory));
    }

    @Test
    public void infoComesBackAndRespectSpendsPoints() throws Exception {
        Client o = login("resp");
        int room = petRoom(o), pet = pet(o);
        enter(o, room);
        o.send(3001, pet);
        assertTrue(o.expect(601).startsWith(vl64(pet) + "Rex\2"));
        o.send(3002, pet, 2, 2);
        o.expect(28);
        // Each respect reply carries the new total 1, 2, 3, and the fourth request gets none. The
        // stored respect is 3, and the user's daily points end at 0.
        for (int i = 1; i <= 3; i++) {
            o.send(3005, pet);
            assertEquals(vl64(pet) + vl64(i), o.expect(606));
        }
        o.send(3005, pet);
        o.none(606, 500);
        assertEquals(3, db().queryInt("SELECT respect FROM pets WHERE id=?", pet));
        assertEquals(0, SessionManager.getInstance().getSessionByUserId(userId(o.name)).getUser().dailyRespectPoints);
    }

    @Test
    public void placedPetShowsInReloadedRoom() throws Exception {
        Client o = login("reload");
        int room = petRoom(o), pet = pet(o);
        enter(o, room);
        o.send(3002, pet, 4, 4);
        o.expect(28);
        RoomInstance before = RoomManager.getInstance().getRoomInstance(room, false);
        // Re-entering makes the only user leave first. assertNotSame confirms a fresh instance,
        // and Pet.find must still find the pet in it.
        enter(o, room); // the last user leaves: the room unloads and loads again
        o.send(3000);
        o.expect(600);
        RoomInstance after = RoomManager.getInstance().getRoomInstance(room, false);
        assertNotSame(before, after);
        assertNotNull(Pet.find(after, pet));
    }
}
