/*
 * Checks teleporter links within one room and into another room. It uses items of definition 7801,
 * each stored with a row in teleporter_links.
 */
package elrara;

import static org.junit.Assert.*;
import static org.obrarix.TestServer.*;

import org.junit.*;
import org.obrarix.items.ItemManager;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.SessionManager;

public class TeleporterTest {
    static int tele(int room, int x, int y, int rot, int link) {
        // Inserts a teleporter at a tile and rotation in a room and links it to link. far and here
        // get link 0 and serve only as destinations.
        int id = db().executeReturnKey("INSERT INTO items(definition_id,room_id,x,y,rotation,customdata) VALUES (7801,?,?,?,?,'')", room, x, y, rot);
        db().execute("INSERT INTO teleporter_links(item_id,linked_id) VALUES (?,?)", id, link);
        return id;
    }

    static RoomUser user(Client c) {
        return SessionManager.getInstance().getSessionByUserId(userId(c.name)).getRoomUser();
    }

    @Test
    public void userComesOutOfTheLinkedTeleporterHereAndInAnotherRoom() throws Exception {
        start();
        db().execute("INSERT INTO itemdefinitions(id,class) VALUES (7801,'Teleporter')");
        ItemManager.getInstance().reloadDefinitions();
        Client c = login("tele"), d = login("tele");
        int room = room(c.name, 0, ""), other = room(c.name, 0, "");
        int far = tele(other, 3, 3, 0, 0), here = tele(room, 5, 5, 0, 0);
        // t1 leads to here in the same room, while t2 and t3 lead to far in the other room.
        int t1 = tele(room, 1, 0, 6, here), t2 = tele(room, 0, 1, 0, far), t3 = tele(room, 6, 6, 0, far);
        c.send(391, room, ""); c.expect(69); c.send(126); c.expect(34);
        c.send(392, t1, 0);
        c.send(392, t3, 0);
        // After t1 and then t3 are used, the wait lets the walk end. The user must stand at here's
        // tile 5,5 and be able to move again.
        Thread.sleep(4500);
        assertEquals("5,5,true", user(c).x + "," + user(c).y + "," + user(c).canMove());
        d.send(391, room, ""); d.expect(69); d.send(126); d.expect(34);
        d.send(392, t2, 0);
        // Using t2 sends d to the other room, which shows up as a 69 naming that room within six
        // seconds.
        assertEquals("model_a\2" + vl64(other), d.poll(69, 6000));
        d.send(126); d.expect(34);
        assertEquals(other + ":3,3", user(d).getRoom().getInfo().id + ":" + user(d).x + "," + user(d).y);
    }
}
