/*
 * Checks that the achievement list sent to a user carries each known achievement with its level
 * and that level's badge, leaving out an id missing from the achievements table.
 */
package teldavex;

import static org.junit.Assert.*;
import static org.obrarix.TestServer.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class AchievementsTest {
    @BeforeClass
    public static void up() throws Exception {
        start();
    }

    @Test
    public void userGetsAchievementsWithLevelBadgesUnknownLeftOut() throws Exception {
        db().execute("INSERT INTO achievements VALUES (1,'Login')");
        db().execute("INSERT INTO achievement_levels VALUES (1,1,'ACH_Login1'),(1,2,'ACH_Login2')");
        AchievementManager.reload();
        Client c = login("ach");
        int id = userId(c.name);
        db().execute("INSERT INTO user_achievements VALUES (?,1,2),(?,7,1)", id, id);
        c.send(370);
        // One entry: id 1, level 2, badge ACH_Login2; id 7 is absent.
        assertEquals(vl64(1) + vl64(1) + vl64(2) + "ACH_Login2\2", c.expect(436));
    }
}
