/*
 * Module that wires up pets. It registers RoomHook for room entry (adding stored pets) and room
 * exit (removing pets when one session user remains). It also registers a name-check handler on 42
 * and handlers on 3000 to 3005, skipping 3004, for the inventory, pet info, placing, picking up
 * and respect.
 */
package jalnevia;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.sessions.Session;

@ModuleInfo(
    name = "jalnevia",
    description = "Enables support for pet 'furniture items', including advanced AI logic etc.",
    author = "Sam 'Sammy'",
    url = "http://habbo.example/modules/jalnevia/",
    version = "1.0.0",
    requires = {}
)
public final class jalnevia extends Module
{
    public jalnevia()
    {
        getAutoLoader().eventListener(Session.onRoomEnter, new RoomHook(true));
        getAutoLoader().eventListener(Session.onRoomExit, new RoomHook(false));
        getAutoLoader().msgHandler(42, new CheckPetNameHandler());
        getAutoLoader().msgHandler(3000, new GetPetsInventoryHandler());
        getAutoLoader().msgHandler(3001, new GetPetInfoHandler());
        getAutoLoader().msgHandler(3002, new PlacePetHandler());
        getAutoLoader().msgHandler(3003, new PickUpPetHandler());
        getAutoLoader().msgHandler(3005, new RespectPetHandler());
    }
}
