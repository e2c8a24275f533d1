package jalnevia;

import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * The owner of a pet and of the room places the pet on a free tile (pet id, x, y) of a room that allows pets.
 */
public class PlacePetHandler implements SessionMessageHandler
{
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response)
    {
        Pet pet = Pet.load(request.readInt());
        int x = request.readInt();
        int y = request.readInt();
        RoomInstance instance = session.getRoomInstance();
        // inRoom is tested first, so the room user and instance are used only inside a room.
        // roomId != 0 refuses a pet already placed anywhere.
        if (!session.inRoom() || !session.getRoomUser().hasRoomOwner || pet == null
                || pet.ownerId != session.getUser().id || pet.roomId != 0 || !instance.getInfo().allowPets
                || !instance.canWalk(x, y))
            return;

        pet.roomId = instance.getInfo().id;
        pet.x = x;
        pet.y = y;
        // The pet is saved before it is shown; addTo does nothing if it is already in the
        // instance.
        pet.save();
        pet.addTo(instance);
    }
}
