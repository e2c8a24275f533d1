/*
 * Checks that owned badges come back as a list, that equipped ones reach another user in the room,
 * and that the choice is saved across relogin, including when every badge is taken off.
 */
package solvevex;

import static org.junit.Assert.*;
import static org.obrarix.TestServer.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.obrarix.sessions.SessionManager;

public class BadgesTest {
    @BeforeClass
    public static void up() throws Exception {
        start();
    }

    /**
     * Logs the user in and enters the room, waiting for each reply so the client returned is
     * already inside.
     */
    static Client in(String name, int room) throws Exception {
        Client c = new Client(name);
        c.send(415, name);
        c.expect(3);
        c.send(391, room, "");
        c.expect(69);
        c.send(126);
        c.expect(34);
        return c;
    }

    @Test
    public void equippedBadgesReachTheRoomAndStayAfterRelogin() throws Exception {
        String a = user("badge", 1);
        int id = userId(a), room = room(a, 1, "");
        db().execute("INSERT INTO user_badges(user_id,badge) VALUES (?,'B1'),(?,'B2'),(?,'B3')", id, id, id);
        Client c = in(a, room), o = in(user("other", 1), room);
        c.send(157);
        // Owned count, each name ended by \2, then zero equipped slots.
        assertEquals(vl64(3) + "B1\2B2\2B3\2" + vl64(0), c.expect(229));
        // a badge not owned is left out
        c.send(158, 1, "B3", 2, "B1", 3, "NOTMINE");
        // User id, then two slots, each a slot number followed by its badge; slot 3 is dropped.
        String equipped = vl64(id) + vl64(2) + vl64(1) + "B3\2" + vl64(2) + "B1\2";
        assertEquals(equipped, o.expect(228));
        o.send(159, id);
        assertEquals(equipped, o.expect(228));
        c = relogin(c, id, room);
        c.send(157);
        // The equipped part without its leading user id.
        assertEquals(vl64(3) + "B1\2B2\2B3\2" + equipped.substring(vl64(id).length()), c.expect(229));
        // taking every badge off is saved too
        c.send(158);
        assertEquals(vl64(id) + vl64(0), o.expect(228));
        c = relogin(c, id, room);
        c.send(157);
        assertEquals(vl64(3) + "B1\2B2\2B3\2" + vl64(0), c.expect(229));
    }

    static Client relogin(Client c, int id, int room) throws Exception {
        c.close();
        // Polls at most 40 times at 50 ms, two seconds in all, until the old session is gone.
        for (int i = 0; i < 40 && SessionManager.getInstance().getSessionByUserId(id) != null; i++)
            Thread.sleep(50);
        return in(c.name, room);
    }
}
