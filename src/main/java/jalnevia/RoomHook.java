/*
 * Listener registered twice, once for room entry and once for exit, with enter choosing the
 * branch. On entry it adds every pet stored with the room's id, and addTo skips those already
 * shown. On exit, if the instance holds exactly one room user with a session, it removes all pet
 * room users.
 */
package jalnevia;

import org.obrarix.events.EventListener;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;

/**
 * On entry shows the room's pets a new instance lacks; the last user leaving takes them out so the instance unloads.
 */
public class RoomHook implements EventListener
{
    private final boolean enter;

    public RoomHook(boolean enter)
    {
        this.enter = enter;
    }

    @Override
    public boolean handle(Object subject, Object args)
    {
        RoomInstance instance = ((Session) subject).getRoomInstance();
        synchronized (instance)
        {
            if (this.enter)
            {
                for (Pet pet : Pet.list("room_id=?", instance.getInfo().id))
                    pet.addTo(instance);
                return true;
            }
            int sessions = 0;
            for (RoomUser user : instance.getAllUsers())
                sessions += (user.getSession() != null) ? 1 : 0;
            // The count is taken over the whole list before any removal, so removing pets does not
            // change it.
            for (RoomUser user : instance.getAllUsers())
                if (sessions == 1 && user.has("pet"))
                    instance.removeUser(user);
        }
        return true;
    }
}
