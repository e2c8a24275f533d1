/*
 * Exercises room entry, door states, capacity, rights, kicking, respect, chat and whisper. It
 * drives logged-in TestServer clients and checks both the messages each client gets and the
 * database rows. Each test makes its own users and rooms through login() and room(), so tests
 * share the server but no room or user. As the tests show, state 3 asks for a password, state 2
 * rings the owner and state 1 lets users straight in.
 */
package org.obrarix;

import static org.junit.Assert.*;
import static org.obrarix.TestServer.*;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.obrarix.events.EventListener;
import org.obrarix.sessions.Session;

/** Entering rooms, access rules, rights, moderation by the owner, respect, chat and whisper. */
public class RoomTest {
    @BeforeClass
    public static void up() throws Exception {
        start();
    }

    @Test
    public void enteringRoomsSendsRoomDataAndShowsTheUserToOthers() throws Exception {
        final AtomicInteger entered = new AtomicInteger();
        // The listener is added once in this file and counts every room entry by any session,
        // including those of other tests, so the check below uses at least rather than equality.
        Session.onRoomEnter.addListener(new EventListener() {
            public boolean handle(Object subject, Object args) {
                entered.incrementAndGet();
                return true;
            }
        });
        Client a = login("ra"), b = login("rb");
        // A room row with owner 0 and model pub_a is reached through message 2 rather than 391,
        // and its 471 answer starts with H and the model name.
        int pub = db().executeReturnKey("INSERT INTO rooms(owner_id,name,model_name) VALUES (0,'pub','pub_a')");
        a.send(2, 0, pub);
        a.send(126);
        assertTrue(a.expect(471).startsWith("H" + "pub_a"));
        int room = room(a.name, 1, "");
        a.send(391, room, "");
        a.send(126);
        // expect discards messages with other ids while it waits, so these ids must be listed in
        // the order the server sends them.
        for (int id : new int[] { 69, 30, 32, 45, 471, 28, 34 }) a.expect(id);
        b.enter(room);
        assertTrue(a.expect(28).contains(b.name));
        // a's two entries and b's one make at least three.
        assertTrue(entered.get() >= 3);
    }

    @Test
    public void passwordDoorbellAndBanRules() throws Exception {
        Client owner = login("ow"), v = login("vi");
        int locked = room(owner.name, 3, "secret");
        v.send(391, locked, "wrong");
        // The error text keeps the \2 byte that ends each body field.
        assertEquals("Incorrect flat password\2", v.expect(33));
        v.send(391, locked, "secret");
        v.expect(69);

        int bell = room(owner.name, 2, "");
        owner.enter(bell);
        v.send(391, bell, "");
        assertEquals(v.name + "\2", owner.expect(91));
        // The doorbell holds the visitor out until the owner answers; 98 with true then admits
        // them, with 41 and 69 following.
        v.none(69, 300);
        owner.send(98, v.name, true);
        v.expect(41);
        v.expect(69);
        v.send(126);
        v.expect(34);

        // 320 with v's id sends v a 18, and v's later try at the room is refused with a 224
        // carrying VL64 4.
        owner.send(320, userId(v.name));
        v.expect(18);
        v.send(391, bell, "");
        assertEquals(vl64(4), v.expect(224));
    }

    @Test
    public void onlyUsersFillARoom() throws Exception {
        Client owner = login("fo"), v = login("fv"), w = login("fw");
        int room = room(owner.name, 1, "");
        db().execute("UPDATE rooms SET users_max=2 WHERE id=?", room);
        // With users_max 2, the owner and v fill the room even though a pet is also in it, so w is
        // refused with a 224 carrying 1.
        db().execute("INSERT INTO pets(owner_id,name,room_id,x,y) VALUES (?,'Rex',?,3,3)", userId(owner.name), room);
        owner.enter(room);
        v.enter(room);
        w.send(391, room, "");
        assertEquals(vl64(1), w.expect(224));
    }

    @Test
    public void giveAndTakeRights() throws Exception {
        Client owner = login("go"), t = login("gt");
        int room = room(owner.name, 1, "");
        owner.enter(room);
        t.enter(room);
        int tid = userId(t.name);
        // 96 gives t rights: the owner gets a 510 naming t, t gets a 42, and one room_rights row
        // appears; 97 with count 1 and the id undoes all three.
        owner.send(96, tid);
        assertTrue(owner.expect(510).contains(t.name));
        t.expect(42);
        assertEquals(1, db().queryInt("SELECT COUNT(*) FROM room_rights WHERE room_id=? AND user_id=?", room, tid));
        owner.send(97, 1, tid);
        owner.expect(511);
        t.expect(43);
        assertEquals(0, db().queryInt("SELECT COUNT(*) FROM room_rights WHERE room_id=? AND user_id=?", room, tid));
    }

    @Test
    public void kickNeedsRightsAndOwnerOutranksLowerRoles() throws Exception {
        Client owner = login("ko"), t = login("kt"), x = login("kx");
        int room = room(owner.name, 1, "");
        owner.enter(room);
        t.enter(room);
        x.enter(room);
        // x holds no rights, so its kick of t must not reach t within 500 ms.
        x.send(95, userId(t.name));
        t.none(18, 500);
        owner.send(96, userId(t.name));
        t.expect(42);
        // t, now holding rights, still cannot kick the owner, while the owner's kick reaches x as
        // 18 and the owner gets a non-empty 29.
        t.send(95, userId(owner.name));
        owner.none(18, 500);
        owner.send(95, userId(x.name));
        x.expect(18);
        assertTrue(owner.expect(29).length() > 0);
    }

    @Test
    public void respectNeedsDailyPoints() throws Exception {
        Client a = login("pa"), b = login("pb");
        int room = room(a.name, 1, "");
        a.enter(room);
        b.enter(room);
        a.send(371, userId(b.name));
        // 440 carries the receiver's id and its new respect count 1, both in VL64.
        assertEquals(vl64(userId(b.name)) + vl64(1), b.expect(440));
        assertEquals(1, db().queryInt("SELECT respect FROM users WHERE username=?", b.name));
        Session s = org.obrarix.sessions.SessionManager.getInstance().getSessionByUserId(userId(a.name));
        // Emptying the sender's daily points on the live session makes the second respect go
        // unanswered.
        s.getUser().dailyRespectPoints = 0;
        a.send(371, userId(b.name));
        b.none(440, 500);
    }

    @Test
    public void chatReachesTheRoomAndWhisperOnlyItsReceiver() throws Exception {
        Client a = login("ca"), b = login("cb"), c = login("cc");
        int room = room(a.name, 1, "");
        a.enter(room);
        b.enter(room);
        c.enter(room);
        a.send(52, "hello room");
        // Chat 52 reaches a third user as 24. Whisper 56 is the receiver name plus text: it
        // arrives as 25 for b and is echoed to a, but not to c. It is logged once with type
        // whisper.
        assertTrue(c.expect(24).endsWith("hello room\2"));
        a.send(56, b.name + " psst");
        assertTrue(b.expect(25).contains("psst"));
        a.expect(25);
        c.none(25, 500);
        assertEquals(1, db().queryInt("SELECT COUNT(*) FROM support_chatlogs WHERE type='whisper' AND receiver_id=?", userId(b.name)));
    }
}
