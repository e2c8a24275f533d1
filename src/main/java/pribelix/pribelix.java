/*
 * Registers three chat command handlers under the names about, stats and help when the module is
 * constructed.
 */
package pribelix;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;

@ModuleInfo(name = "pribelix",
            description = "Contains the core chatcommands of ObraRix.",
            author = "Jane Doe",
            version = "1.0.0",
            url = "http://modules.project.example/pribelix/",
            requires = {})
public final class pribelix extends Module {
    public pribelix() {
        // register chat commands
        getAutoLoader().chatCmd("about", new AboutCommandHandler());
        // Each registered key matches the handler's getCommand value; help lists commands by this
        // key.
        getAutoLoader().chatCmd("stats", new StatsCommandHandler());
        getAutoLoader().chatCmd("help", new HelpCommandHandler());
    }
}
