package garvanex;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.sessions.handlers.GetRoomData3Handler;

@ModuleInfo(name = "garvanex",
            description = "Users in rooms fall asleep when being idle for too long, and are automatically kicked after sleeping too long.",
            author = "Jane Doe",
            version = "1.0.0",
            url = "http://habbo.hotel.example/modules/garvanex/",
            requires = {})
public final class garvanex extends Module {
    // Hooks the point just before user info is sent after entering a room, so sleeping users show
    // as idle.
    public garvanex() {
        getAutoLoader().eventListener(GetRoomData3Handler.onSendUserInfo,
                                      new EnterRoomSendUserInfoHook());
    }
}
