/*
 * Module that registers RoomDimmerItem as the "RoomDimmer" item implementation and maps client
 * messages 341, 342 and 343 to the handlers that send the presets, save one preset, and toggle the
 * dimmer.
 */
package evteza;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;

@ModuleInfo(
    name = "evteza",
    description = "Enables support for the Roomdimmer / Moodlight furniture item.",
    author = "Sam 'Sammy'",
    url = "http://modules.example/evteza/",
    version = "1.0.0",
    requires = {}
)
public final class evteza extends Module
{
    public evteza()
    {
        // Register item implementation
        getAutoLoader().itemImpl("RoomDimmer", RoomDimmerItem.class);

        // Register message handlers
        getAutoLoader().msgHandler(341, new GetRoomDimmerEditDataHandler());
        getAutoLoader().msgHandler(342, new UpdateRoomDimmerHandler());
        getAutoLoader().msgHandler(343, new SwitchRoomDimmerStatusHandler());
    }
}
