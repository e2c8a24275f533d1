package jalnevia;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Gives a pet in the user's room one respect for one daily respect point; the room gets 606 (pet id, respect).
 */
public class RespectPetHandler implements SessionMessageHandler
{
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response)
    {
        int petId = request.readInt();
        // Each respect needs a spare daily point; at 0 nothing happens.
        if (!session.inRoom() || session.getUser().dailyRespectPoints <= 0)
            return;

        // Only pets in the sender's current instance can be found.
        RoomUser user = Pet.find(session.getRoomInstance(), petId);
        if (user == null)
            return;

        Pet pet = user.get("pet");
        pet.respect++;
        pet.save();
        session.getUser().dailyRespectPoints--;

        response.init(606);
        response.appendInt(pet.id);
        response.appendInt(pet.respect);
        // The message goes to the whole room, the sender included.
        session.getRoomInstance().broadcast(response);
    }
}
