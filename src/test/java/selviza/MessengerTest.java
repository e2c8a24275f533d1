/*
 * Drives buddy requests, accept, decline, removal, instant messages, invites, search, follow and
 * offline status through logged-in clients, checking each reply and the user_imbuddies rows.
 * group() logs in n users and inserts accepted buddy rows from the first to each of the others.
 * Then each client sends 12 and waits for 314 before a test uses it.
 */
package selviza;

import static org.junit.Assert.*;
import static org.obrarix.TestServer.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.obrarix.sessions.SessionManager;

/** Requests, removal, messages, invites, search, follow and logout through logged-in clients. */
public class MessengerTest {
    @BeforeClass
    public static void up() throws Exception {
        start();
    }

    /** Logs in n users with their messengers up; the first has all the others as buddies. */
    private static Client[] group(int n) throws Exception {
        Client[] c = new Client[n];
        for (int i = 0; i < n; i++) {
            c[i] = login("im");
            // Rows are inserted only from the first user, so the others become its buddies without
            // any request.
            if (i > 0)
                db().execute("INSERT INTO user_imbuddies(user_id,user2_id,accepted) VALUES (?,?,1)", userId(c[0].name), userId(c[i].name));
        }
        // 12 is sent only after every row is inserted, and each client waits for its 314.
        for (Client x : c) {
            x.send(12);
            x.expect(314);
        }
        return c;
    }

    @Test
    public void requestAcceptedPutsEachInTheOthersList() throws Exception {
        Client a = group(1)[0], b = group(1)[0];
        a.send(39, b.name);
        // A request 39 by name reaches b as 132 with a's id in VL64 and a's name.
        assertEquals(vl64(userId(a.name)) + a.name + "\2", b.expect(132));
        // 37 takes a count followed by that many ids; here the count is 1 and the id is a's.
        b.send(37, 1, userId(a.name));
        b.send(15);
        assertTrue(b.expect(13).contains(a.name));
        a.send(15);
        assertTrue(a.expect(13).contains(b.name));
        // A request from a user who then logs off is accepted together with a's in one 37 with
        // count 2, and only a must appear afterward.
        Client gone = group(1)[0], e = group(1)[0];
        gone.send(39, e.name);
        a.send(39, e.name);
        e.expect(132);
        e.expect(132);
        gone.close();
        // Checks the session map up to 80 times at 50 ms, 4 seconds in all, until the closed
        // client's session is gone.
        for (int i = 0; i < 80 && SessionManager.getInstance().getSessionByUserId(userId(gone.name)) != null; i++)
            Thread.sleep(50);
        e.send(37, 2, userId(gone.name), userId(a.name));
        e.send(15);
        assertTrue(e.expect(13).contains(a.name));
    }

    @Test
    public void declineDropsTheRequestAndRemoveDropsBothSides() throws Exception {
        Client[] c = group(2);
        int a = userId(c[0].name), b = userId(c[1].name);
        Client d = group(1)[0];
        d.send(39, c[1].name);
        c[1].expect(132);
        // 38 with count 1 declines d's request, so the 37 that follows has no request left to
        // accept.
        c[1].send(38, 1, userId(d.name));
        c[1].send(37, 1, userId(d.name));
        c[0].send(40, 1, b);
        c[0].send(15);
        // After removal through 40, each side's 13 is VL64 1, the other side's id and 0, and no
        // row names b.
        assertEquals(vl64(1) + vl64(b) + vl64(0), c[0].expect(13));
        c[1].send(15);
        assertEquals(vl64(1) + vl64(a) + vl64(0), c[1].expect(13));
        assertEquals(0, db().queryInt("SELECT COUNT(*) FROM user_imbuddies WHERE user2_id=?", b));
    }

    @Test
    public void messageAndInviteReachOnlineBuddies() throws Exception {
        Client[] c = group(3);
        String a = vl64(userId(c[0].name));
        // 33 takes the receiver id and text; 134 carries the sender id and the text.
        c[0].send(33, userId(c[1].name), "hi");
        assertEquals(a + "hi\2", c[1].expect(134));
        // 34 takes a count, that many ids and the text, and each receiver gets the same 135.
        c[0].send(34, 2, userId(c[1].name), userId(c[2].name), "come");
        assertEquals(a + "come\2", c[1].expect(135));
        assertEquals(a + "come\2", c[2].expect(135));
        int stranger = userId(login("st").name);
        c[0].send(33, stranger, "x");
        // A message to a user who is not a buddy comes back to the sender as 261 with that user's
        // id.
        assertEquals(vl64(stranger), c[0].expect(261));
    }

    @Test
    public void searchFindsUsersByTheStartOfTheName() throws Exception {
        Client c = group(1)[0];
        String x = user("seek", 1), y = user("seek", 1);
        c.send(41, "seek");
        String body = c.expect(128);
        // The body starts with the match count 2 in VL64, which holds while no other name in the
        // run starts with seek.
        assertTrue(body.startsWith(vl64(2)) && body.contains(x) && body.contains(y));
    }

    @Test
    public void followTakesTheFollowerToTheBuddysGuestRoom() throws Exception {
        Client[] c = group(2);
        int room = room(c[1].name, 1, "");
        c[1].send(391, room, "");
        c[1].expect(69);
        c[1].send(126);
        c[1].expect(34);
        c[0].send(262, userId(c[1].name));
        // 262 with the buddy id answers with 286, holding H and the room id, then with 69, holding
        // the model and room id, as when entering the room.
        assertEquals("H" + vl64(room), c[0].expect(286));
        assertEquals("model_a\2" + vl64(room), c[0].expect(69));
    }

    @Test
    public void loggedOutBuddyShowsOfflineOnTheNextUpdate() throws Exception {
        Client[] c = group(2);
        c[1].close();
        for (int i = 0; i < 80 && SessionManager.getInstance().getSessionByUserId(userId(c[1].name)) != null; i++)
            Thread.sleep(50);
        c[0].send(15);
        // The offline buddy's entry is its name followed by \2\2\2HH.
        assertTrue(c[0].expect(13).contains(c[1].name + "\2\2\2HH"));
    }

    @Test
    public void requestRefusedForBlockingUnknownOrBuddy() throws Exception {
        Client[] c = group(2);
        String blocker = user("bl", 1);
        db().execute("UPDATE users SET im_blockrequests=1 WHERE username=?", blocker);
        c[0].send(39, blocker);
        // 260 carries the refusal reason in VL64: 2 for a user blocking requests, 1 for an unknown
        // name and 3 for an existing buddy. Only group's one row remains.
        assertEquals(vl64(2), c[0].expect(260));
        c[0].send(39, "nobody");
        assertEquals(vl64(1), c[0].expect(260));
        c[0].send(39, c[1].name);
        assertEquals(vl64(3), c[0].expect(260));
        assertEquals(1, db().queryInt("SELECT COUNT(*) FROM user_imbuddies WHERE user_id=?", userId(c[0].name)));
    }
}
