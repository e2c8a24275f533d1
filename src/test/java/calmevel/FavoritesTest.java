/*
 * Exercises favourite rooms over the wire: a stored favourite arriving at login, then adding,
 * removing and listing. It also checks that duplicates, unknown rooms and an addition beyond
 * thirty are refused.
 */
package calmevel;

import static org.junit.Assert.*;
import static org.obrarix.TestServer.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class FavoritesTest {
    @BeforeClass
    public static void up() throws Exception {
        start();
    }

    @Test
    public void favoritesComeAtLoginAndAreAddedRemovedAndListed() throws Exception {
        String a = user("fav", 1);
        int r1 = room(a, 1, ""), r2 = room(a, 1, "");
        db().execute("INSERT INTO user_favoriterooms(user_id,room_id) VALUES (?,?)", userId(a), r1);
        Client c = new Client(a);
        c.send(415, a);
        // At login, message 458 carries 30 first, then a count of 1 and the favourite room id.
        assertEquals(vl64(30) + vl64(1) + vl64(r1), c.expect(458));
        c.send(19, r2);
        assertEquals(vl64(r2) + "I", c.expect(459));
        c.send(20, r1);
        assertEquals(vl64(r1) + "H", c.expect(459));
        c.send(435);
        // After r2 is added and r1 removed, the list holds only r2, followed by its owner's room
        // name.
        assertTrue(c.expect(451).startsWith(vl64(1) + vl64(r2) + "H" + "room of " + a));
    }

    @Test
    public void duplicateMissingAndThirtyFirstAreRefused() throws Exception {
        Client c = login("full");
        int r = room(c.name, 1, "");
        c.send(19, r);
        c.expect(459);
        c.send(19, r);
        c.send(19, 999999);
        // Neither the duplicate add nor the unknown room id 999999 may produce a 459 reply within
        // 300 ms.
        c.none(459, 300);
        for (int i = 1; i < 30; i++) {
            c.send(19, room(c.name, 1, ""));
            c.expect(459);
        }
        // With thirty favourites stored (one earlier plus twenty-nine in the loop), the next add
        // gets message 33 instead of 459.
        c.send(19, room(c.name, 1, ""));
        c.expect(33);
        c.none(459, 300);
    }
}
