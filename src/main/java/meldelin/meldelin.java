/*
 * On load, resets users_now for every room, reads the stored peak of online users and enables the
 * pulse timer with interval 30. Each pulse writes to system_monitor the authenticated sessions,
 * the peak, the room instance count, total JVM memory in kilobytes and the database connection
 * count. Unloading writes one final pulse before stopping the timer.
 */
package meldelin;

import org.obrarix.ObraRix;
import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.rooms.RoomManager;
import org.obrarix.sessions.SessionManager;

@ModuleInfo(name = "meldelin", description = "Startup cleanup and periodically updating of server runtime stats in the database.", author = "Example Author", url = "http://modules.example/meldelin/", version = "1.0.0", requires = {})
public final class meldelin extends Module {

	// Starts from the stored peak and only ever rises, so the peak in the database carries over
	// across restarts.
	private int peakOnlineUsers = 0;

	@Override
	public boolean onLoad() {

		// make sure nobody's online when we start
		ObraRix.getInstance().getDb()
				.execute("UPDATE rooms SET users_now=0");

		peakOnlineUsers = ObraRix.getInstance().getDb().queryInt(
				"SELECT onlineusers_peak FROM system_monitor");

		super.enablePulseTimer(30);
		return true;
	}

	@Override
	public void onUnload() {
		onPulse();
		super.disablePulseTimer();
	}

	@Override
	protected void onPulse() {

		int onlineUsers = SessionManager.getInstance().authedSessions();
		int roomInstances = RoomManager.getInstance().instances();
		long memUsage = Runtime.getRuntime().totalMemory() / 1024;
		int dbConns = ObraRix.getInstance().getDb().getConnMgr().count();

		if (onlineUsers > peakOnlineUsers) {
			peakOnlineUsers = onlineUsers;
		}

		ObraRix.getInstance().getDb().execute(
				"UPDATE system_monitor SET onlineusers=" + onlineUsers
						+ ",onlineusers_peak=" + peakOnlineUsers
						+ ",roominstances=" + roomInstances + ",memusage="
						+ memUsage + ",dbconnections=" + dbConns);
	}

	@Override
	public final String getStatusString() {
		return "running";
	}

}
