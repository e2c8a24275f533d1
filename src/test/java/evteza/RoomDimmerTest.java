/*
 * Places a room dimmer on the wall of the owner's room. A guest can read its presets but changes
 * nothing, while the owner saves preset 2 and switches it.
 */
package evteza;

import static org.junit.Assert.*;
import static org.obrarix.TestServer.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.obrarix.items.ItemManager;

/** Room dimmer: presets, saving a preset and switching, only by the owner. */
public class RoomDimmerTest {
    @BeforeClass
    public static void up() throws Exception {
        start();
        db().execute("INSERT INTO itemdefinitions(id,sprite,behaviour,class) VALUES (42002,'roomdimmer','I','RoomDimmer')");
        ItemManager.getInstance().reloadDefinitions();
    }

    @Test
    public void ownerSavesPresetAndSwitchesAndOthersChangeNothing() throws Exception {
        Client owner = login("dio"), other = login("dix");
        int room = room(owner.name, 1, "");
        int id = db().executeReturnKey("INSERT INTO items(definition_id,owner_id,room_id,wallpos,customdata) VALUES (42002,?,?,':w=0,1','')", userId(owner.name), room);
        // Both users enter with the same exchange: 391 answered by 69, then 126 answered by 34.
        for (Client c : new Client[] { owner, other }) {
            c.send(391, room, ""); c.expect(69); c.send(126); c.expect(34);
        }
        other.send(342, 2, 2, "#FF0000", 100);
        other.send(343);
        other.send(341);
        // Each default preset is a VL64 1, #000000 and a VL64 255.
        String preset = vl64(1) + "#000000\2" + vl64(255);
        // The guest's save and switch requests left all three presets at their defaults.
        assertEquals(vl64(3) + vl64(1) + vl64(1) + preset + vl64(2) + preset + vl64(3) + preset, other.expect(365));
        owner.send(342, 2, 2, "#FF0000", 100);
        // The owner's save makes preset 2 red at 100 while the first field stays 0. After the
        // switch with 343 that field reads 1, and the database row holds the same 1,2 prefix.
        assertTrue(other.expect(85).endsWith("0,2,1,#000000,255,2,#FF0000,100,1,#000000,255\2"));
        owner.send(343);
        assertTrue(other.expect(85).endsWith("1,2,1,#000000,255,2,#FF0000,100,1,#000000,255\2"));
        assertEquals(1, db().queryInt("SELECT COUNT(*) FROM items WHERE id=? AND customdata LIKE '1,2,%'", id));
    }
}
