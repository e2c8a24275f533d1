/*
 * Sends message 600 listing the user's pets whose room_id is 0, meaning they are not placed in a
 * room: first the count, then each pet serialized. The user id is passed as a bound parameter of
 * the condition.
 */
package jalnevia;

import java.util.List;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Sends the user's pets that are not placed (600: count, then each pet).
 */
public class GetPetsInventoryHandler implements SessionMessageHandler
{
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response)
    {
        List<Pet> pets = Pet.list("owner_id=? AND room_id=0", session.getUser().id);
        response.init(600);
        response.appendInt(pets.size());
        for (Pet pet : pets)
            response.appendObject(pet);
        session.send(response);
    }
}
