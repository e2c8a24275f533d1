/*
 * Holds a user's owned badge codes and the badge equipped in each slot, loaded from user_badges.
 * Equip and unequip changes raise a flag that save clears after writing the slots back. Clear and
 * reload empty both collections.
 */
package solvevex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.storage.DatabaseResult;

/** A user's badges (user_badges; slot 0 = not equipped). */
public class BadgeInventory {
    private final int userId;
    private final List<String> badges = new ArrayList<String>();
    /**
     * The tree map keeps slots sorted, so appendEquipped writes them in ascending slot order.
     */
    private final Map<Byte, String> equipped = new TreeMap<Byte, String>();
    private boolean changed;

    public BadgeInventory(int userId) {
        this.userId = userId;
    }

    public void reload() {
        this.clear();
        DatabaseResult res = ObraRix.getInstance().getDb().query("SELECT badge,slot FROM user_badges WHERE user_id=?", this.userId);
        while (res.row()) {
            String badge = res.getString("badge");
            this.badges.add(badge);
            // Rows with slot 0 are owned but not equipped; when two rows share a positive slot,
            // the later row wins in the map.
            if (res.getByte("slot") > 0) {
                this.equipped.put(res.getByte("slot"), badge);
            }
        }
        res.release();
    }

    public List<String> getBadges() {
        return this.badges;
    }

    public Map<Byte, String> getEquipped() {
        return this.equipped;
    }

    /** Only owned badges in slots 1 to 5. */
    public void equip(int slot, String badge) {
        if (slot > 0 && slot <= 5 && this.badges.contains(badge)) {
            this.equipped.put((byte) slot, badge);
        }
        // The flag is set even when the slot or badge is rejected, so requiresSave can be true
        // with nothing changed.
        this.changed = true;
    }

    public void unequipAll() {
        this.equipped.clear();
        this.changed = true;
    }

    public void appendEquipped(ServerMessage msg) {
        msg.appendInt(this.equipped.size());
        for (Map.Entry<Byte, String> badge : this.equipped.entrySet()) {
            msg.appendInt(badge.getKey().byteValue());
            msg.appendStr(badge.getValue());
        }
    }

    public boolean requiresSave() {
        return this.changed;
    }

    public void save() {
        // Every slot is first reset to 0, so badges missing from the map end up unequipped; then
        // each equipped badge gets its slot.
        ObraRix.getInstance().getDb().execute("UPDATE user_badges SET slot=0 WHERE user_id=?", this.userId);
        for (Map.Entry<Byte, String> slot : this.equipped.entrySet()) {
            ObraRix.getInstance().getDb().execute("UPDATE user_badges SET slot=? WHERE user_id=? AND badge=?",
                    slot.getKey(), this.userId, slot.getValue());
        }
        this.changed = false;
    }

    public void clear() {
        this.badges.clear();
        this.equipped.clear();
    }
}
