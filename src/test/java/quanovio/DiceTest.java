/*
 * Checks dice and bottle items in a room. A throw of a dice out of reach gets no answer, while a
 * throw of one next to the user sends 88 with -1, then its result from 1 to 6, which is stored in
 * customdata. Closing it sends 0. Spinning a bottle gives -1 and then a value from 0 to 7.
 */
package quanovio;

import static org.junit.Assert.*;
import static org.obrarix.TestServer.*;

import org.junit.*;
import org.obrarix.items.ItemManager;

/** Dice throw and close, the bottle spin. */
public class DiceTest {
    static int item(int def, int room, int x, int y) {
        return db().executeReturnKey("INSERT INTO items(definition_id,room_id,x,y,customdata) VALUES (?,?,?,?,'0')", def, room, x, y);
    }

    @Test
    public void diceRollsAndClosesNextToItAndBottleSpins() throws Exception {
        start();
        db().execute("INSERT INTO itemdefinitions(id,class) VALUES (7601,'Dice'),(7602,'SpinningBottle')");
        ItemManager.getInstance().reloadDefinitions();
        Client c = login("dice");
        int room = room(c.name, 0, "");
        // Items are placed by definition, room and tile; the dice at 1,1 is next to the user and
        // the one at 5,5 is not.
        int dice = item(7601, room, 1, 1), far = item(7601, room, 5, 5), bottle = item(7602, room, 0, 1);
        c.send(391, room, ""); c.expect(69); c.send(126); c.expect(34);
        c.send(76, far);
        c.none(88, 600);
        c.send(76, dice);
        assertEquals(dice + "\2-1\2", c.expect(88));
        // The result comes as a second 88 within 6 seconds, and its second \2-separated field is
        // the number.
        int n = Integer.parseInt(c.poll(88, 6000).split("\2")[1]);
        assertTrue(n >= 1 && n <= 6);
        assertEquals(n, db().queryInt("SELECT customdata FROM items WHERE id=?", dice));
        c.send(77, dice);
        assertEquals(dice + "\2" + "0\2", c.expect(88));
        c.send(392, bottle, 0);
        assertEquals(bottle + "\2-1\2", c.expect(88));
        n = Integer.parseInt(c.poll(88, 6000).split("\2")[1]);
        assertTrue(n >= 0 && n <= 7);
    }
}
