package teldavex;

import java.util.HashMap;
import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.storage.DatabaseResult;

/** The achievements with the badge code of each level. */
public final class AchievementManager {
    // achievement id -> (level -> badge code)
    private static Map<Integer, Map<Integer, String>> achievements = new HashMap<Integer, Map<Integer, String>>();

    public static void reload() {
        // Filled in a separate map and assigned only after the last row, so a reload replaces the
        // whole set at once.
        Map<Integer, Map<Integer, String>> loaded = new HashMap<Integer, Map<Integer, String>>();
        DatabaseResult res = ObraRix.getInstance().getDb().query(
                "SELECT l.achievement_id, l.level, l.badge FROM achievement_levels l JOIN achievements a ON a.id = l.achievement_id");
        while (res.row()) {
            Integer id = res.getInt("achievement_id");
            if (!loaded.containsKey(id)) {
                loaded.put(id, new HashMap<Integer, String>());
            }
            // A repeated pair of achievement and level keeps the badge read last.
            loaded.get(id).put(res.getInt("level"), res.getString("badge"));
        }
        res.release();
        achievements = loaded;
    }

    /** The badge code of an achievement level, null if there is no such level. */
    public static String getBadge(int achievementId, int level) {
        // An unknown achievement and an unknown level both give null.
        Map<Integer, String> levels = achievements.get(achievementId);
        return (levels != null) ? levels.get(level) : null;
    }
}
