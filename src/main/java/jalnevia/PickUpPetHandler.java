/*
 * Takes a pet out of the current room, but only if the session's user owns it. The pet's room user
 * is removed and room id 0 is stored, so the inventory handler lists the pet again. Missing pets
 * and other owners' pets are ignored with no reply.
 */
package jalnevia;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * The owner takes a pet out of the room back into the pet inventory (pet id).
 */
public class PickUpPetHandler implements SessionMessageHandler
{
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response)
    {
        int petId = request.readInt();
        if (!session.inRoom())
            return;

        RoomUser user = Pet.find(session.getRoomInstance(), petId);
        if (user == null)
            return;

        Pet pet = user.get("pet");
        if (pet.ownerId != session.getUser().id)
            return;

        synchronized (session.getRoomInstance())
        {
            session.getRoomInstance().removeUser(user);
            pet.roomId = 0;
            pet.save();
        }
    }
}
