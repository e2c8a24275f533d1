/*
 * Checks post-it rights: a user without rights can open the note, but a save or delete from them
 * changes nothing, while the owner's save is sent to others in the room and the owner's delete is
 * sent too and removes the row.
 */
package welrifen;

import static org.junit.Assert.*;
import static org.obrarix.TestServer.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.obrarix.items.ItemManager;

/** Post-its: open, save and delete; only with rights. */
public class PostItTest {
    @BeforeClass
    public static void up() throws Exception {
        start();
        db().execute("INSERT INTO itemdefinitions(id,sprite,behaviour,class) VALUES (42001,'post_it','I','PostIt')");
        ItemManager.getInstance().reloadDefinitions();
    }

    @Test
    public void ownerSavesAndDeletesAndOthersCanOnlyOpen() throws Exception {
        Client owner = login("pio"), other = login("pix");
        int room = room(owner.name, 1, "");
        // customdata holds the colour, a space, then the text.
        int id = db().executeReturnKey("INSERT INTO items(definition_id,owner_id,room_id,wallpos,customdata) VALUES (42001,?,?,':w=0,1','FFFF33 hello you')", userId(owner.name), room);
        for (Client c : new Client[] { owner, other }) {
            c.send(391, room, ""); c.expect(69); c.send(126); c.expect(34);
        }
        other.send(84, id, "9CCEFF", "hacked");
        other.send(85, id);
        other.send(83, id);
        // Opened after the two tries, the note still shows the old colour and text, so both were
        // refused.
        assertEquals(id + "\2FFFF33\2hello you\2", other.expect(48));
        owner.send(84, id, "9CCEFF", "new text");
        assertTrue(other.expect(85).endsWith("9CCEFF new text\2"));
        owner.send(85, id);
        assertEquals(id + "\2", other.expect(84));
        assertEquals(0, db().queryInt("SELECT COUNT(*) FROM items WHERE id=?", id));
    }
}
