/*
 * Checks avatar effects: the effect list at login, that an effect must be activated before it can
 * be worn, and that a worn effect is shown to later visitors.
 */
package mod_effects;

import static org.junit.Assert.*;
import static org.obrarix.TestServer.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class EffectsTest {
    @BeforeClass
    public static void up() throws Exception {
        start();
    }

    static void enter(Client c, int room) throws Exception {
        c.send(391, room, "");
        c.expect(69);
        c.send(126);
        c.expect(34);
    }

    @Test
    public void appliedEffectIsSeenByTheRoomAndLaterVisitors() throws Exception {
        String a = user("fx", 1);
        int id = userId(a), room = room(a, 1, "");
        db().execute("INSERT INTO user_effects(user_id,effect_id,duration) VALUES (?,4,60),(?,7,90)", id, id);
        Client c = new Client(a);
        c.send(415, a);
        c.expect(3);
        c.send(228);
        // Each effect appears as its id, its duration, H, and the duration again.
        assertEquals(vl64(2) + vl64(4) + vl64(60) + "H" + vl64(60) + vl64(7) + vl64(90) + "H" + vl64(90), c.expect(460));
        enter(c, room);
        // not activated yet: not worn
        c.send(372, 4);
        c.none(485, 300);
        c.send(373, 4);
        // Activating effect 4 answers 462 with the id 4 and the duration 60.
        assertEquals(vl64(4) + vl64(60), c.expect(462));
        c.send(372, 4);
        String worn = c.expect(485);
        assertTrue(worn.endsWith(vl64(4)));
        Client o = login("later");
        enter(o, room);
        // A user entering afterwards receives the same 485 as the wearer did.
        assertEquals(worn, o.expect(485));
    }
}
