/*
 * On logout, saves the session's badge inventory only if it has pending changes, then clears it;
 * sessions without an inventory are skipped.
 */
package solvevex;

import org.obrarix.events.EventListener;
import org.obrarix.sessions.Session;

public class LogoutHook implements EventListener {
    @Override
    public boolean handle(Object src, Object arg) {
        Session s = (Session) src;
        BadgeInventory inv = s.get("badges");
        if (inv != null) {
            // save pending changes if necessary
            if (inv.requiresSave()) {
                inv.save();
            }
            inv.clear();
        }
        return true;
    }
}
