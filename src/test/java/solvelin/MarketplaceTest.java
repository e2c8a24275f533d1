/*
 * Covers posting items with 3010, searching with 3018, buying with 3014, taking back with 3015,
 * listing one's own offers with 3019 and claiming with 3016. item() makes a new definition per
 * call with the given behaviour, reloads definitions and gives the user an item before that user
 * logs in. offerOf reads back the newest offer for an item. Every user starts with 100 credits, so
 * each credit figure follows from the prices set here.
 */
package solvelin;

import static org.junit.Assert.*;
import static org.obrarix.TestServer.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.obrarix.items.ItemManager;

/** Posting, buying, taking back and claiming marketplace offers. */
public class MarketplaceTest {
    /**
     * After each item() call this counter equals the newest definition id, which the search name
     * and the expected answers use.
     */
    private static int defs = 9000;

    @BeforeClass
    public static void up() throws Exception {
        start();
    }

    /** Gives the user an item of a new definition "Chair<id>"; returns the item id. */
    private static int item(String owner, String behaviour) {
        int def = ++defs;
        db().execute("INSERT INTO itemdefinitions(id,sprite,behaviour,name) VALUES (?,'chair',?,?)", def, behaviour, "Chair" + def);
        ItemManager.getInstance().reloadDefinitions();
        return db().executeReturnKey("INSERT INTO items(definition_id,owner_id,customdata) VALUES (?,?,'')", def, userId(owner));
    }

    private static Client in(String name) throws Exception {
        Client c = new Client(name);
        c.send(415, name);
        c.expect(3);
        return c;
    }

    private static int offerOf(int item) {
        // MAX(id) picks the latest offer, because an item can be posted again after a take-back.
        return db().queryInt("SELECT MAX(id) FROM marketplace_offers WHERE item_id=?", item);
    }

    @Test
    public void postedItemIsBoughtAndSellerClaimsCredits() throws Exception {
        String s = user("seller", 1);
        // Behaviour SM lets the item be posted, while plain S is refused in the next test.
        int item = item(s, "SM");
        Client seller = in(s), buyer = login("buyer");
        seller.send(3010, item, 30);
        assertEquals("I", seller.expect(3010));
        // While the offer stands, the item has owner 0.
        assertEquals(0, db().queryInt("SELECT owner_id FROM items WHERE id=?", item));
        int offer = offerOf(item);
        // The search sends two integers of 30 and the lowercased name of the newest definition,
        // and the answer lists one offer with its id, the item's details and price 30.
        buyer.send(3018, 30, 30, "chair" + defs);
        assertEquals(vl64(1) + vl64(offer) + vl64(1) + "S\2" + vl64(defs) + "Chair" + defs + "\2" + vl64(30), buyer.expect(3018));
        buyer.send(3014, offer);
        // Paying 30 of 100 leaves the buyer 70.
        assertEquals("70.0\2", buyer.expect(6));
        assertEquals("I", buyer.expect(3014));
        assertEquals(userId(buyer.name), db().queryInt("SELECT owner_id FROM items WHERE id=?", item));
        seller.send(3019);
        // The seller's list starts with VL64 30, 1, the offer id and 2.
        assertTrue(seller.expect(3019).startsWith(vl64(30) + vl64(1) + vl64(offer) + vl64(2)));
        seller.send(3016);
        // Claiming adds the 30 to the seller's 100.
        assertEquals("130.0\2", seller.expect(6));
        assertEquals(vl64(30), seller.expect(3016));
        assertEquals(130, db().queryInt("SELECT credits FROM users WHERE id=?", userId(s)));
    }

    @Test
    public void takeBackAndRefusals() throws Exception {
        String s = user("seller", 1);
        int plain = item(s, "S"), dear = item(s, "SM"), item = item(s, "SM");
        Client seller = in(s), buyer = login("buyer");
        seller.send(3012);
        assertEquals("I", seller.expect(3012));
        buyer.send(3012);
        assertEquals("H", buyer.expect(3012));
        seller.send(3010, plain, 10);
        // The item with behaviour S is refused with H.
        assertEquals("H", seller.expect(3010));
        seller.send(3010, dear, 500);
        seller.expect(3010);
        // The price of 500 is above the buyer's 100 credits, so the purchase is refused.
        buyer.send(3014, offerOf(dear));
        assertEquals("H", buyer.expect(3014));
        seller.send(3010, item, 10);
        seller.expect(3010);
        seller.send(3015, offerOf(item));
        // Taking back returns the item to the seller, but once the reposted offer has been bought,
        // taking it back answers H.
        assertEquals("I", seller.expect(3015));
        assertEquals(userId(s), db().queryInt("SELECT owner_id FROM items WHERE id=?", item));
        seller.send(3010, item, 10);
        seller.expect(3010);
        buyer.send(3014, offerOf(item));
        assertEquals("I", buyer.expect(3014));
        seller.send(3015, offerOf(item));
        assertEquals("H", seller.expect(3015));
    }
}
