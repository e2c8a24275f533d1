/*
 * On login, loads the user's badge inventory and stores it in the session under "badges", where
 * badge lookups and the logout hook read it.
 */
package solvevex;

import org.obrarix.events.EventListener;
import org.obrarix.sessions.Session;

public class LoginHook implements EventListener {
    @Override
    public boolean handle(Object src, Object arg) {
        Session s = (Session) src;

        // load and add badge inventory
        BadgeInventory inv = new BadgeInventory(s.getUser().id);
        inv.reload();
        s.set("badges", inv);
        return true;
    }
}
