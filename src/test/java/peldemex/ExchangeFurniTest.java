/*
 * Checks redeeming an item: when its definition's classdata is a number, that value is added to
 * the owner's credits and the item row is deleted. An item with empty classdata gets no answer and
 * stays. The definitions are inserted and reloadDefinitions is called so the server knows them,
 * and both items are inserted before the client logs in with 415.
 */
package peldemex;

import static org.junit.Assert.*;
import static org.obrarix.TestServer.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.obrarix.items.ItemManager;

/** Exchange furni: redeemed for its value; items without a value are refused. */
public class ExchangeFurniTest {
    @BeforeClass
    public static void up() throws Exception {
        start();
        db().execute("INSERT INTO itemdefinitions(id,sprite,classdata) VALUES (42003,'CF_50_goldbar','50'),(42004,'chair','')");
        ItemManager.getInstance().reloadDefinitions();
    }

    @Test
    public void redeemAddsValueAndDeletesItemButNotWithoutValue() throws Exception {
        Client c = new Client(user("ex", 1));
        int gold = db().executeReturnKey("INSERT INTO items(definition_id,owner_id,customdata) VALUES (42003,?,'')", userId(c.name));
        int chair = db().executeReturnKey("INSERT INTO items(definition_id,owner_id,customdata) VALUES (42004,?,'')", userId(c.name));
        c.send(415, c.name);
        c.expect(3);
        c.send(183, chair);
        // The chair's classdata is empty, so no 6 may arrive within 500 ms.
        c.none(6, 500);
        c.send(183, gold);
        // The 100 starting credits plus the goldbar's 50 give 150, sent as text with one decimal.
        assertEquals("150.0\2", c.expect(6));
        assertEquals(150, db().queryInt("SELECT credits FROM users WHERE id=?", userId(c.name)));
        // Of the two rows, only the chair remains.
        assertEquals(1, db().queryInt("SELECT COUNT(*) FROM items WHERE id IN (?,?)", gold, chair));
    }
}
