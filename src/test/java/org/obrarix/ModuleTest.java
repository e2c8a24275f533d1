/*
 * Checks three things against the shared server from TestServer.start: modules load unless they
 * are on the ignore list, a pulse of the meldelin module zeroes room user counts and fills
 * system_monitor, and a separately launched server process announces and carries out a remote
 * SHUTDOWN. The first two tests run in-process and read the database through db(). The third
 * starts a second JVM on ports offset from GAME_PORT, drives it over its game and remote ports,
 * and waits for the process to exit.
 */
package org.obrarix;

import static org.junit.Assert.*;
import static org.obrarix.TestServer.*;

import java.io.*;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.obrarix.modules.ModuleInfo;

/** Module loading, meldelin's monitor, and the start command and remote SHUTDOWN in a process of its own. */
public class ModuleTest {
    @BeforeClass
    public static void up() throws Exception {
        start();
    }

    @Test
    public void modulesLoadExceptThoseOnTheIgnoreList() {
        Set<String> names = new HashSet<String>();
        for (ModuleInfo info : ObraRix.getInstance().getModMgr().getLoadedModules().keySet()) names.add(info.name());
        // The three modules must be present, and velvotec must be absent because settings() puts
        // it in modules.ignorelist.
        assertTrue(names.contains("meldelin") && names.contains("renmetor") && names.contains("peltelio"));
        assertFalse(names.contains("velvotec"));
    }

    @Test
    public void meldelinResetsRoomsAndWritesTheMonitor() throws Exception {
        Client c = login("mon");
        int room = room(c.name, 1, "");
        // A nonzero count is set first, so the later assertion proves the pulse reset it.
        db().execute("UPDATE rooms SET users_now=5 WHERE id=?", room);
        // A fresh module instance is driven by hand through load, pulse and unload, in that order.
        meldelin.meldelin m = new meldelin.meldelin();
        m.load();
        m.pulse();
        m.unload();
        assertEquals(0, db().queryInt("SELECT users_now FROM rooms WHERE id=?", room));
        int online = db().queryInt("SELECT onlineusers FROM system_monitor");
        // At least the mon client is logged in, so online is 1 or more, and the peak may not be
        // below it.
        assertTrue(online >= 1 && db().queryInt("SELECT onlineusers_peak FROM system_monitor") >= online);
    }

    @Test
    public void shutdownTellsEveryoneAndStopsTheServer() throws Exception {
        File props = File.createTempFile("obrarix", ".properties");
        PrintWriter w = new PrintWriter(props);
        w.println("db.name=" + DB_NAME);
        // Offsets 10 and 11 keep the child off the shared server's GAME_PORT and REMOTE_PORT; with
        // the default 31700 they give 31710 and 31711.
        w.println("game.port=" + (GAME_PORT + 10));
        w.println("remote.port=" + (GAME_PORT + 11));
        w.close();
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "org.obrarix.ObraRix", props.getPath());
        // Output goes to a temp log file, so the child never blocks writing to an unread pipe.
        pb.redirectErrorStream(true).redirectOutput(File.createTempFile("obrarix", ".log"));
        Process server = pb.start();
        // A fixed wait gives the child JVM time to open its ports before the client connects.
        Thread.sleep(4000);
        String name = user("shut", 1);
        // The child uses the same test database, so a user created through db() can log in to it.
        Client c = new Client(name, null, GAME_PORT + 10);
        c.send(415, name);
        c.expect(3);
        assertEquals("OK", remote(GAME_PORT + 11, "SHUTDOWN\t1\t1\tmaintenance"));
        assertTrue(c.expect(161).contains("maintenance"));
        // closedWithin sees the reader thread's closed marker, and waitFor then blocks until the
        // child exits, so the log count reads its final state.
        assertTrue(c.closedWithin(8000));
        server.waitFor();
        assertEquals(1, db().queryInt("SELECT COUNT(*) FROM support_logs WHERE action='shutdown'"));
    }
}
