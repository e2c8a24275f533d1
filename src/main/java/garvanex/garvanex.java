/*
 * Makes idle room users fall asleep and removes them from the room after sleeping too long. The
 * constructor stores the instance for get() and registers a listener for the room user info event.
 * onLoad enables the pulse timer and onUnload disables it. Each pulse checks every session that
 * has a room user, keeping the time of falling asleep in the user's "sleep" attachment and
 * broadcasting 486 (virtual id, asleep) on each change.
 */
package garvanex;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionManager;
import org.obrarix.sessions.handlers.GetRoomData3Handler;

@ModuleInfo(name = "garvanex",
            description = "Users in rooms fall asleep when being idle for too long, and are automatically kicked after sleeping too long.",
            author = "Jane Doe",
            version = "1.0.0",
            url = "http://habbo.hotel.example/modules/garvanex/",
            requires = {})
public final class garvanex extends Module {
    /** Seconds idle before falling asleep (setting "sleep_seconds"). */
    private static final int DEFAULT_SLEEP_SECONDS = 300;
    /** Seconds asleep before being kicked from the room (setting "kick_seconds"). */
    private static final int DEFAULT_KICK_SECONDS = 900;

    // Set by the constructor; get() returns null until the module has been constructed.
    private static garvanex instance;

    public garvanex() {
        instance = this;
        getAutoLoader().eventListener(GetRoomData3Handler.onSendUserInfo,
                                      new EnterRoomSendUserInfoHook());
    }

    @Override
    protected boolean onLoad() {
        super.enablePulseTimer(1);
        return true;
    }

    @Override
    protected void onUnload() {
        super.disablePulseTimer();
    }

    /**
     * Puts idle room users to sleep, wakes those active since, and kicks those asleep too long.
     * The "sleep" attachment holds the time the user fell asleep.
     */
    @Override
    protected void onPulse() {
        long now = System.currentTimeMillis();
        // Settings are read on every pulse. A missing setting uses the default, and a value that
        // is not an integer makes Integer.parseInt throw.
        long sleepAfter = this.getSeconds("sleep_seconds", DEFAULT_SLEEP_SECONDS) * 1000L;
        long kickAfter = this.getSeconds("kick_seconds", DEFAULT_KICK_SECONDS) * 1000L;

        for (Session session : SessionManager.getInstance().getSessions()) {
            RoomUser user = session.getRoomUser();
            if (user == null) {
                continue;
            }

            // Awake users idle for at least sleepAfter fall asleep. Sleeping users active since
            // falling asleep wake up. The rest are kicked once they have been asleep for
            // kickAfter. With the defaults, a user idle from 0 s falls asleep at 300 s and is
            // kicked at 1200 s.
            if (!user.has("sleep")) {
                if (now - user.lastActivity >= sleepAfter) {
                    user.set("sleep", now);
                    this.broadcastSleep(user, true);
                }
            } else if (user.lastActivity > (Long) user.get("sleep")) {
                user.unset("sleep");
                this.broadcastSleep(user, false);
            } else if (now - (Long) user.get("sleep") >= kickAfter) {
                session.kickFromRoom();
            }
        }
    }

    private void broadcastSleep(RoomUser user, boolean asleep) {
        ServerMessage msg = new ServerMessage(486);
        msg.appendInt(user.virtualId);
        msg.appendBool(asleep);
        user.getRoom().broadcast(msg);
    }

    private int getSeconds(String key, int def) {
        String value = this.getConfigValue(key);
        return (value != null) ? Integer.parseInt(value) : def;
    }

    public static garvanex get() {
        return instance;
    }
}
