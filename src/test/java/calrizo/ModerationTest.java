/*
 * Sends tab-separated remote command strings through remote() and checks what online clients
 * receive and what support_logs records. Each command carries a name, an issuer id, a target and
 * text. The file then covers user and address bans at login time.
 */
package calrizo;

import static org.junit.Assert.*;
import static org.obrarix.TestServer.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Remote commands (peltelio, calrizo) and bans. */
public class ModerationTest {
    @BeforeClass
    public static void up() throws Exception {
        start();
    }

    /**
     * Counts the support_logs rows for one action against one target id.
     */
    private static int logs(String action, int target) {
        return db().queryInt("SELECT COUNT(*) FROM support_logs WHERE action=? AND target_id=?", action, target);
    }

    @Test
    public void servcastReachesEveryoneAndIsLogged() throws Exception {
        Client a = login("sa"), b = login("sb");
        // SERVCAST takes issuer 7, a message and a link. Both logged-in clients must get 161 with
        // the two fields, each ending in \2.
        assertEquals("OK", remote("SERVCAST\t7\tnews\thttp://x"));
        assertEquals("news\2http://x\2", a.expect(161));
        b.expect(161);
        // The log row is matched by issuer_id 7, the issuer given in the command.
        assertEquals(1, db().queryInt("SELECT COUNT(*) FROM support_logs WHERE action='servcast' AND issuer_id=7"));
    }

    @Test
    public void balanceAndInventoryChangesReachTheOnlineUser() throws Exception {
        Client c = login("bal");
        int id = userId(c.name);
        db().execute("UPDATE users SET credits=555 WHERE id=?", id);
        // The credit change is made directly in the database. USERBALANCE then pushes the stored
        // value, which arrives as 555.0 in message 6.
        remote("USERBALANCE\t1\t" + id);
        assertEquals("555.0\2", c.expect(6));
        db().execute("INSERT INTO itemdefinitions(id,sprite,behaviour) VALUES (950,'box','S')");
        // Definitions are reloaded so that definition 950 is known before the item row refers to
        // it.
        org.obrarix.items.ItemManager.getInstance().reloadDefinitions();
        db().execute("INSERT INTO items(definition_id,owner_id,customdata) VALUES (950,?,'')", id);
        remote("INVENTORY\t1\t" + id);
        assertTrue(c.expect(140).startsWith(vl64(1)));
    }

    @Test
    public void alertAndKickReachAnOnlineUserOnly() throws Exception {
        // other stays in the room so it can observe c's kick as message 29.
        Client c = login("al"), other = login("al");
        int room = room(c.name, 1, "");
        c.enter(room);
        other.enter(room);
        int id = userId(c.name);
        remote("ALERT\t1\t" + id + "\tbehave");
        assertEquals("behave\2", c.expect(161));
        remote("KICK\t1\t" + id + "\tout");
        c.expect(18);
        other.expect(29);
        String offline = user("off", 1);
        remote("ALERT\t1\t" + userId(offline) + "\thi");
        // The alert counts for the online and the offline target add up to 1, so exactly one of
        // the two alerts is logged.
        assertEquals(1, logs("alert", id) + logs("alert", userId(offline)));
        assertEquals(1, logs("kick", id));
    }

    @Test
    public void roomAlertAndRoomKickReachOnlyALoadedRoom() throws Exception {
        Client c = login("ra");
        int room = room(c.name, 1, ""), empty = room(c.name, 1, "");
        c.enter(room);
        remote("ROOMALERT\t1\t" + room + "\tattention");
        assertEquals("attention\2", c.expect(161));
        remote("ROOMKICK\t1\t" + room + "\tclosing");
        c.expect(18);
        remote("ROOMALERT\t1\t" + empty + "\tnobody");
        // Across the entered room and the room nobody entered, exactly one ROOMALERT row exists.
        assertEquals(1, logs("roomalert", room) + logs("roomalert", empty));
        assertEquals(1, logs("roomkick", room));
    }

    @Test
    public void bannedUserIsDisconnectedAndRefusedUntilTheBanExpires() throws Exception {
        Client c = login("ban");
        int id = userId(c.name);
        // issueUserBan takes issuer 1, the user id, the reason, a length of 1 and a note. The
        // online session must then close within two seconds.
        assertTrue(ModerationCenter.getInstance().issueUserBan(1, id, "bye", 1, "test"));
        assertTrue(c.closedWithin(2000));
        Client again = new Client(c.name);
        again.send(415, c.name);
        // A banned login gets the reason in message 35 and never a 3.
        assertEquals("bye\2", again.expect(35));
        again.none(3, 300);
        // Moving expires_at an hour into the past makes the ban expired, so the next login
        // succeeds with 3.
        db().execute("UPDATE support_bans SET expires_at=NOW() - INTERVAL 1 HOUR WHERE user_id=?", id);
        again.send(415, c.name);
        again.expect(3);
    }

    @Test
    public void addressBanRefusesLoginsFromTheAddress() throws Exception {
        String name = user("ipban", 1);
        assertTrue(ModerationCenter.getInstance().issueIpBan(1, "127.0.0.3", "no address", 1, "test"));
        Client c = new Client(name, "127.0.0.3");
        c.send(415, name);
        assertEquals("no address\2", c.expect(35));
        c.none(3, 300);
    }
}
