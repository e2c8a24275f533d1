/*
 * Drives trades between users in one room through the socket protocol and checks the outcome in
 * the database, the inventories and the sessions. A trade opens when one client sends 71 with the
 * other's room virtual id, then goes on with 72 and an item id, 69 from both sides and 402 from
 * both sides; 70 or leaving the room closes it for the partner with 110. One item definition is
 * loaded once for both tests.
 */
package welrevan;

import static org.junit.Assert.*;
import static org.obrarix.TestServer.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.obrarix.items.ItemManager;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionManager;

/** Trading between two users in a room. */
public class TradeTest {
    @BeforeClass
    public static void up() throws Exception {
        start();
        db().execute("INSERT INTO itemdefinitions(id,sprite,behaviour) VALUES (7001,'chair','S')");
        ItemManager.getInstance().reloadDefinitions();
    }

    static Session session(Client c) {
        return SessionManager.getInstance().getSessionByUserId(userId(c.name));
    }

    static int vid(Client c) {
        // The room-local virtual id, which 71 takes in place of the user id.
        return session(c).getRoomUser().virtualId;
    }

    static int owner(int item) {
        return db().queryInt("SELECT owner_id FROM items WHERE id=?", item);
    }

    /** Logs a user in with one item in the inventory and enters the room (guest if pub is false). */
    static Client enter(int room, boolean pub) throws Exception {
        Client c = login("trader");
        db().execute("INSERT INTO items(definition_id,owner_id,room_id,customdata) VALUES (7001,?,0,'')", userId(c.name));
        // Refreshes so the session sees the row inserted straight into the database.
        session(c).getItemInventory().refresh();
        if (pub) c.send(2, 0, room); else c.send(391, room, "");
        c.expect(69);
        c.send(126);
        c.expect(34);
        return c;
    }

    static int item(Client c) {
        // enter adds one item per user, so the first item in the inventory is that one.
        return session(c).getItemInventory().getItems().iterator().next().id;
    }

    @Test
    public void bothConfirmSwapsTheItems() throws Exception {
        int room = room(user("host", 1), 1, "");
        Client a = enter(room, false), b = enter(room, false);
        int ia = item(a), ib = item(b);
        a.send(71, vid(b));
        b.expect(104);
        a.send(72, ia);
        b.send(72, ib);
        a.expect(108);
        // One 108 for each side's offer.
        a.expect(108);
        a.send(69);
        b.send(69);
        a.expect(111);
        a.send(402);
        b.send(402);
        b.expect(112);
        assertEquals(userId(b.name), owner(ia));
        assertEquals(userId(a.name), owner(ib));
        assertTrue(session(a).getItemInventory().containsItem(ib) && !session(a).getItemInventory().containsItem(ia));
        // The partner's inventory holds the item too, and the session no longer holds a trade.
        assertTrue(session(b).getItemInventory().containsItem(ia) && !session(b).has("trade"));
    }

    @Test
    public void changedOfferUnacceptsAndStopLeavingOrPublicRoomsMoveNothing() throws Exception {
        int room = room(user("host", 1), 1, "");
        int pub = db().executeReturnKey("INSERT INTO rooms(owner_id,name,model_name) VALUES (0,'pub','pub_a')");
        Client a = enter(room, false), b = enter(room, false), c = enter(room, false);
        int ia = item(a), ib = item(b);
        a.send(71, vid(b));
        b.expect(104);
        // c asks a while a is already trading; the check comes below as no 104.
        c.send(71, vid(a));
        a.send(72, ia);
        a.send(69);
        // a's user id with I, as a has accepted.
        assertEquals(vl64(userId(a.name)) + "I", b.expect(109));
        b.send(72, ib);
        // b changing the offer clears a's acceptance, now H.
        assertEquals(vl64(userId(a.name)) + "H", b.expect(109));
        c.none(104, 300);
        b.send(70);
        a.expect(110);
        a.send(71, vid(b));
        b.expect(104);
        // a moving to the public room closes the trade for b with 110, and no item moves.
        a.send(2, 0, pub);
        b.expect(110);
        a.expect(69);
        a.send(126);
        a.expect(34);
        assertEquals(userId(a.name), owner(ia));
        assertEquals(userId(b.name), owner(ib));
        assertFalse(session(b).has("trade") || session(a).has("trade"));
        Client d = enter(pub, true);
        // In a public room the request reaches no one.
        d.send(71, vid(a));
        a.none(104, 500);
    }
}
