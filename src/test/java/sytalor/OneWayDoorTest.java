/*
 * Checks two OneWayDoor items in one room: using the one at (1,0) sends it as 1 then 0 and leaves
 * the user at (2,0) able to move, while using the one at (0,1) sends nothing.
 */
package sytalor;

import static org.junit.Assert.*;
import static org.obrarix.TestServer.*;

import org.junit.*;
import org.obrarix.items.ItemManager;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.SessionManager;

public class OneWayDoorTest {
    @Test
    public void userInFrontPassesAndFromBehindNothingHappens() throws Exception {
        start();
        db().execute("INSERT INTO itemdefinitions(id,class) VALUES (7701,'OneWayDoor')");
        ItemManager.getInstance().reloadDefinitions();
        Client c = login("door");
        int room = room(c.name, 0, "");
        String sql = "INSERT INTO items(definition_id,room_id,x,y,rotation,customdata) VALUES (7701,?,?,?,?,'0')";
        int door = db().executeReturnKey(sql, room, 1, 0, 6), back = db().executeReturnKey(sql, room, 0, 1, 4);
        c.send(391, room, ""); c.expect(69); c.send(126); c.expect(34);
        c.send(392, back, 0);
        // Waits 1.5 s to show that no 88 message came for that item.
        c.none(88, 1500);
        c.send(392, door, 0);
        assertEquals(door + "\2" + "1\2", c.expect(88));
        // The second state can take longer, so poll waits up to 4 s.
        assertEquals(door + "\2" + "0\2", c.poll(88, 4000));
        RoomUser ru = SessionManager.getInstance().getSessionByUserId(userId(c.name)).getRoomUser();
        assertEquals("2,0,true", ru.x + "," + ru.y + "," + ru.canMove());
    }
}
