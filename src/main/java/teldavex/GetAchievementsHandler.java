/*
 * Answers message 436 with the user's achievements. Each stored id and level is paired with its
 * badge code from AchievementManager, and rows with no known badge are left out.
 */
package teldavex;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.storage.DatabaseResult;

public class GetAchievementsHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        // each entry: achievement id, level, badge code of that level
        List<Object[]> list = new ArrayList<Object[]>();
        // Rows are collected into the list and the result is released first, so the count can be
        // written ahead of the entries.
        DatabaseResult res = ObraRix.getInstance().getDb().query(
                "SELECT achievement_id, level FROM user_achievements WHERE user_id = ?", session.getUser().id);
        while (res.row()) {
            int id = res.getInt("achievement_id");
            int level = res.getInt("level");
            String badge = AchievementManager.getBadge(id, level);
            // For example, level 3 of an achievement whose levels stop at 2 has no badge and is
            // skipped.
            if (badge != null) {
                list.add(new Object[] { id, level, badge });
            }
        }
        res.release();

        response.init(436);
        response.appendInt(list.size());
        for (Object[] entry : list) {
            response.appendInt((Integer) entry[0]);
            response.appendInt((Integer) entry[1]);
            response.appendStr((String) entry[2]);
        }
        session.send(response);
    }
}
