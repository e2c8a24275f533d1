/*
 * Checks that a role 2 user can set the message of the day with :motd, that later logins receive
 * it as 810, that a role 1 user's try is only echoed as chat 24 and changes nothing, and that
 * :motd with no text clears it.
 */
package prineno;

import static org.junit.Assert.*;
import static org.obrarix.TestServer.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MotdTest {
    @BeforeClass
    public static void up() throws Exception {
        start();
    }

    /**
     * Logs in by ticket and enters a new room, because the commands are sent as room chat.
     */
    static Client inRoom(String name) throws Exception {
        Client c = new Client(name);
        c.send(415, name);
        c.expect(3);
        c.send(391, room(name, 0, ""), "");
        c.expect(69);
        c.send(126);
        c.expect(34);
        return c;
    }

    @Test
    public void motdByRightHolderShowsAtLoginOthersCannotSetIt() throws Exception {
        Client mod = inRoom(user("mod", 2));
        mod.send(52, ":motd hello");
        mod.expect(161);
        assertTrue(login("next").expect(810).endsWith("hello\2"));
        Client usr = inRoom(user("usr", 1));
        usr.send(52, ":motd bad");
        usr.expect(24);
        assertTrue(login("next").expect(810).endsWith("hello\2"));
        mod.send(52, ":motd");
        mod.expect(161);
        login("next").none(810, 500);
    }
}
