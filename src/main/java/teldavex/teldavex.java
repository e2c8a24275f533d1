/*
 * Module that registers the achievements handler under message 370 and loads the achievement badge
 * table when loaded.
 */
package teldavex;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;

@ModuleInfo(name = "teldavex",
            description = "Enables support for in-game achievements.",
            author = "Jane Doe",
            version = "1.0.0",
            url = "http://modules.project.example/teldavex/",
            requires = {})
public final class teldavex extends Module {
    public teldavex() {
        // add handlers
        getAutoLoader().msgHandler(370, new GetAchievementsHandler());
    }

    @Override
    public boolean onLoad() {
        // The handler looks up badges in this table, so the table is filled before load reports
        // success.
        AchievementManager.reload();
        return true;
    }
}
