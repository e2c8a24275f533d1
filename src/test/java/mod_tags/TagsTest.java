/*
 * Checks that a user in the room can ask for another user's tags with 263 and get them back in
 * 350.
 */
package mod_tags;

import static org.junit.Assert.*;
import static org.obrarix.TestServer.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class TagsTest {
    @BeforeClass
    public static void up() throws Exception {
        start();
    }

    @Test
    public void anotherUsersTagsReachTheAsker() throws Exception {
        String a = user("tags", 1);
        int id = userId(a), room = room(a, 1, "");
        db().execute("INSERT INTO user_tags(user_id,tag) VALUES (?,'music'),(?,'games')", id, id);
        Client c = new Client(a), o = login("asker");
        c.send(415, a);
        c.expect(3);
        // Both users enter the same room before the question is asked.
        for (Client x : new Client[] { c, o }) {
            x.send(391, room, "");
            x.expect(69);
            x.send(126);
            x.expect(34);
        }
        o.send(263, id);
        // The reply is the owner's id, the count 2, then each tag ending in \2, in the order they
        // were inserted.
        assertEquals(vl64(id) + vl64(2) + "music\2games\2", o.expect(350));
    }
}
