/*
 * Tests inventory, catalogue purchases, gift checks, opening presents and room decoration against
 * definitions, pages and products inserted once before all tests. Page 902 is hidden, page 903
 * needs level 5, and product 904 costs 500 credits, which sets up the refusals.
 */
package org.obrarix;

import static org.junit.Assert.*;
import static org.obrarix.TestServer.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.obrarix.catalog.Catalog;
import org.obrarix.items.ItemManager;

/** Inventory, catalogue purchases, presents and decoration. */
public class ItemTest {
    @BeforeClass
    public static void up() throws Exception {
        start();
        db().execute("INSERT INTO itemdefinitions(id,sprite,behaviour,name) VALUES (901,'chair','S','Chair'),"
                + "(902,'wallpaper','IV','Wallpaper'),(903,'landscape','IV','Landscape'),(188,'present_gen','S','Present')");
        db().execute("INSERT INTO catalog_pages(id,name,visible,min_level) VALUES (901,'shop',1,1),(902,'hidden',0,1),(903,'staff',1,5)");
        db().execute("INSERT INTO catalog_products(id,page_id,name,definition_id,amount,cost_credits,cost_pixels) VALUES "
                + "(901,901,'chair',901,1,30,5),(902,902,'chair',901,1,1,0),(903,903,'chair',901,1,1,0),(904,901,'gold chair',901,1,500,0)");
        ItemManager.getInstance().reloadDefinitions();
        Catalog.getInstance().reload();
    }

    /**
     * Inserts an item at tile 1,1 with the given owner, room and customdata, and returns its id.
     * Tests pass room 0 for items meant for the inventory.
     */
    private static int item(String owner, int definition, int room, String data) {
        return db().executeReturnKey("INSERT INTO items(definition_id,owner_id,room_id,x,y,customdata) VALUES (?,?,?,1,1,?)",
                definition, userId(owner), room, data);
    }

    @Test
    public void inventoryListsTheUsersItems() throws Exception {
        String name = user("inv", 1);
        int id = item(name, 901, 0, "");
        item(name, 903, 0, "1.1");
        Client c = new Client(name);
        c.send(415, name);
        c.send(404);
        String body = c.expect(140);
        // The inventory starts with the count 2 and the first item's id. The entry for definition
        // 903 shows a 3 and its data 1.1.
        assertTrue(body.startsWith(vl64(2) + vl64(id)));
        assertTrue(body.contains(vl64(903) + vl64(3) + "1.1\2"));
    }

    @Test
    public void purchaseDeliversAndCharges() throws Exception {
        String name = user("buy", 1);
        db().execute("UPDATE users SET pixels=10 WHERE username=?", name);
        Client c = new Client(name);
        c.send(415, name);
        // Product 901 costs 30 credits and 5 pixels. The user's credits end at 70, so they started
        // at 100, and pixels go from 10 to 5.
        c.send(100, 901, 901, "");
        assertEquals("70.0\2", c.expect(6));
        // 438 carries the pixel balance 5, and 67 follows it.
        assertEquals(vl64(5), c.expect(438));
        c.expect(67);
        c.send(404);
        assertTrue(c.expect(140).startsWith(vl64(1)));
        assertEquals(70, db().queryInt("SELECT credits FROM users WHERE username=?", c.name));
        assertEquals(5, db().queryInt("SELECT pixels FROM users WHERE username=?", c.name));
        assertEquals(1, db().queryInt("SELECT COUNT(*) FROM items WHERE owner_id=?", userId(c.name)));
    }

    @Test
    public void unaffordableHiddenOrStaffProductsAreNotSold() throws Exception {
        Client c = login("nobuy");
        // Product 904 on the shop page costs too much, 902 is on a hidden page, and 903 is on a
        // level-5 page. None of them may produce a 67 or an item row.
        c.send(100, 901, 904, "");
        c.send(100, 902, 902, "");
        c.send(100, 903, 903, "");
        c.none(67, 800);
        assertEquals(0, db().queryInt("SELECT COUNT(*) FROM items WHERE owner_id=?", userId(c.name)));
    }

    @Test
    public void canGiftAnswersForItemProducts() throws Exception {
        Client c = login("gift");
        c.send(473, 901);
        // Product 901 answers 622 with its id and I.
        assertEquals(vl64(901) + "I", c.expect(622));
    }

    @Test
    public void openingAPresentDeliversItsProduct() throws Exception {
        String name = user("open", 1);
        int room = room(name, 1, "");
        int box = item(name, 188, room, "");
        // createGiftInfo ties the present item to product 901, which opening it should deliver.
        ItemManager.getInstance().createGiftInfo(box, 901, "");
        Client c = new Client(name);
        c.send(415, name);
        c.enter(room);
        c.send(78, box);
        assertEquals(vl64(box), c.expect(219));
        assertTrue(c.expect(129).startsWith("s\2" + vl64(901)));
        // Opening removes the gift info, and the user then owns exactly one item of definition
        // 901.
        assertNull(ItemManager.getInstance().getGiftInfoForItem(box));
        assertEquals(1, db().queryInt("SELECT COUNT(*) FROM items WHERE owner_id=? AND definition_id=901", userId(name)));
        c.send(404);
        assertTrue(c.expect(140).startsWith(vl64(1)));
    }

    @Test
    public void decorationChangesTheRoomAndIsUsedUp() throws Exception {
        String name = user("deco", 1);
        int room = room(name, 1, "");
        int paper = item(name, 902, 0, "201");
        Client c = new Client(name);
        c.send(415, name);
        c.enter(room);
        // Using the wallpaper item with data 201 sends 46 with the type and the value. It also
        // deletes the item row and stores 201 in the room row.
        c.send(66, paper);
        assertEquals("wallpaper\2" + "201\2", c.expect(46));
        assertEquals(0, db().queryInt("SELECT COUNT(*) FROM items WHERE id=?", paper));
        assertEquals(201, db().queryInt("SELECT wallpaper FROM rooms WHERE id=?", room));
        Client later = login("decoview");
        later.send(391, room, "");
        later.expect(69);
        assertEquals("wallpaper\2" + "201\2", later.expect(46));
        // A later visitor gets the wallpaper once on entering and no second 46.
        later.none(46, 300);
    }
}
