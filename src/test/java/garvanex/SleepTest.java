/*
 * Sets the sleep time to one second and the kick time to three through system_moduleconfig. It
 * then follows a user falling asleep, being seen asleep by a later visitor, waking on chat and
 * being kicked.
 */
package garvanex;

import static org.junit.Assert.*;
import static org.obrarix.TestServer.*;

import org.junit.Test;

/** Idle users fall asleep, show asleep to users entering later, wake on chat, and are kicked after sleeping too long. */
public class SleepTest {
    @Test
    public void idleUserSleepsWakesAndIsKicked() throws Exception {
        start();
        db().execute("INSERT INTO system_moduleconfig(module,`key`,`value`) VALUES ('garvanex','sleep_seconds','1'),('garvanex','kick_seconds','3')");
        garvanex.get().reloadConfig();
        // The finally block deletes the rows and reloads the config, so other tests run without
        // these short timings.
        try {
            Client a = login("zz"), b = login("zz");
            int room = room(a.name, 1, "");
            a.enter(room);
            String asleep = a.expect(486);
            assertTrue(asleep.endsWith("I"));
            b.enter(room);
            // b enters after a fell asleep and must get the same 486 that a received, which ends
            // in I.
            assertEquals(asleep, b.expect(486));
            a.send(52, "awake");
            assertTrue(b.expect(486).endsWith("H"));
            // With no further activity after the chat, the user is kicked, which arrives as 18
            // within eight seconds.
            assertNotNull(a.poll(18, 8000));
        } finally {
            db().execute("DELETE FROM system_moduleconfig WHERE module='garvanex'");
            garvanex.get().reloadConfig();
        }
    }
}
