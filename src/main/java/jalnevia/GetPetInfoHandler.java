/*
 * Replies to a pet id with message 601: the pet's own serialization (id, name, type, race,
 * colour), then its respect, owner id and room id. Any stored pet can be queried, and an id with
 * no row gets no reply.
 */
package jalnevia;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * Sends a pet's details (601: the pet, respect, owner id, room id).
 */
public class GetPetInfoHandler implements SessionMessageHandler
{
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response)
    {
        Pet pet = Pet.load(request.readInt());
        if (pet == null)
            return;

        response.init(601);
        response.appendObject(pet);
        response.appendInt(pet.respect);
        response.appendInt(pet.ownerId);
        response.appendInt(pet.roomId);
        session.send(response);
    }
}
