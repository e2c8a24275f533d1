/*
 * Covers the network core: the policy file, a frame whose length header arrives in two reads, the
 * address blacklist, login tickets, and a second login replacing the first.
 */
package org.obrarix;

import static org.junit.Assert.*;
import static org.obrarix.TestServer.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.obrarix.net.NetManager;
import org.obrarix.util.Base64Encoding;

/** Start, policy, blacklist and login. */
public class CoreTest {
    @BeforeClass
    public static void up() throws Exception {
        start();
    }

    @Test
    public void policyRequestGetsThePolicy() throws Exception {
        Client c = new Client("policy");
        // The policy request is raw bytes ending in a NUL, sent outside the normal framing.
        c.sendRaw("<policy-file-request/>\0".getBytes());
        assertTrue(c.expect(0).contains("allow-access-from"));
    }

    @Test
    public void headerSplitAcrossReadsIsWaitedFor() throws Exception {
        String name = user("split", 1);
        Client c = new Client(name);
        // A frame is a three-character Base64 length followed by the body: a two-character message
        // id 415, the name's two-character length and the name. Sending two header bytes, pausing,
        // then the rest checks that the reader waits for the whole header.
        byte[] body = (new String(Base64Encoding.encodeInt(415, 2)) + new String(Base64Encoding.encodeInt(name.length(), 2)) + name).getBytes();
        byte[] header = Base64Encoding.encodeInt(body.length, 3);
        c.sendRaw(new byte[] { header[0], header[1] });
        Thread.sleep(300);
        c.sendRaw(new byte[] { header[2] });
        c.sendRaw(body);
        c.expect(3);
    }

    @Test
    public void blacklistedAddressIsClosedAtOnce() throws Exception {
        db().execute("INSERT INTO system_ipblacklist(ip,timestamp,info) VALUES ('127.0.0.2',NOW(),'test')");
        // The reload makes the new row apply to the next connection from 127.0.0.2.
        NetManager.getInstance().reloadBlacklist();
        Client c = new Client("black", "127.0.0.2");
        assertTrue(c.closedWithin(2000));
    }

    @Test
    public void knownTicketLogsInAndUnknownIsRefused() throws Exception {
        login("known");
        Client c = new Client("nobody");
        c.send(415, "no-such-ticket");
        // A wrong ticket gets 33 with the text and no 3 within half a second.
        assertEquals("Login incorrect\2", c.expect(33));
        c.none(3, 500);
    }

    @Test
    public void secondLoginDisconnectsTheFirst() throws Exception {
        Client first = login("twice");
        Client second = new Client(first.name);
        second.send(415, first.name);
        second.expect(3);
        assertTrue(first.closedWithin(2000));
        // The second connection must stay open while the first one is closed.
        assertFalse(second.closedWithin(300));
    }
}
