/*
 * Logs a user into a new room of its own and checks that the :about, :stats and :help chat
 * commands each answer with 139. It also checks that the help text for a role 1 user lists :stats
 * but not :motd.
 */
package pribelix;

import static org.junit.Assert.*;
import static org.obrarix.TestServer.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class CommandsTest {
    @BeforeClass
    public static void up() throws Exception {
        start();
    }

    @Test
    public void aboutStatsAndHelpAnswer() throws Exception {
        Client c = login("cmd");
        c.send(391, room(c.name, 0, ""), "");
        c.expect(69);
        c.send(126);
        c.expect(34);
        c.send(52, ":about");
        assertTrue(c.expect(139).contains("* pribelix"));
        c.send(52, ":stats");
        String stats = c.expect(139);
        assertTrue(stats.contains("Online users: ") && stats.contains("Database connections: ") && stats.contains("Uptime: "));
        c.send(52, ":help");
        String help = c.expect(139);
        assertTrue(help.contains(":stats - ") && !help.contains(":motd"));
    }
}
