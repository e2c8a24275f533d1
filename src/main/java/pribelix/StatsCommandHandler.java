/*
 * Answers :stats with one system notification showing the version, authenticated sessions, room
 * instances, used heap, database connections and uptime.
 */
package pribelix;

import org.obrarix.ObraRix;
import org.obrarix.chatcommands.ChatCommandHandler;
import org.obrarix.rooms.RoomManager;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionManager;

public class StatsCommandHandler implements ChatCommandHandler {
    @Override
    public String getCommand() {
        return "stats";
    }

    @Override
    public String getDescription() {
        return "Shows system information";
    }

    @Override
    public String getRequiredRight() {
        return null;
    }

    @Override
    public boolean handle(Session session, String payload) {
        Runtime rt = Runtime.getRuntime();
        // Used memory is total heap minus free heap, integer-divided to whole megabytes, e.g.
        // 150,000,000 bytes gives 143 MB.
        long usedMb = (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024);
        // Whole seconds elapsed since the server's start time, which is kept in milliseconds.
        long secs = (System.currentTimeMillis() - ObraRix.getInstance().getStartTime()) / 1000;

        StringBuilder msg = new StringBuilder();
        msg.append(ObraRix.getInstance().versionString()).append(" - statistics\r\r");
        msg.append("Online users: ").append(SessionManager.getInstance().authedSessions()).append("\r");
        msg.append("Room instances: ").append(RoomManager.getInstance().instances()).append("\r");
        msg.append("Memory: ").append(usedMb).append(" MB used\r");
        msg.append("Database connections: ")
           .append(ObraRix.getInstance().getDb().getConnMgr().count()).append("\r");
        // Splits the seconds into days, hours, minutes and seconds; e.g. 90061 gives 1d 1h 1m 1s,
        // since 90061 / 3600 is 25 and 25 % 24 is 1.
        msg.append("Uptime: ").append(secs / 86400).append("d ").append(secs / 3600 % 24).append("h ")
           .append(secs / 60 % 60).append("m ").append(secs % 60).append("s");
        session.sendSystemNotif(msg.toString());
        return true;
    }
}
