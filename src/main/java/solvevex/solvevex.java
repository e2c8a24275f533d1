/*
 * Module that registers the login and logout listeners and the badge message handlers 157, 158 and
 * 159.
 */
package solvevex;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.sessions.Session;

@ModuleInfo(name = "solvevex",
            description = "Enables support for badges for users, shown next to " +
                          "them in rooms etc.",
            author = "Jane Doe",
            version = "1.0.0",
            url = "http://modules.project.example/solvevex/",
            requires = {})
public final class solvevex extends Module {
    public solvevex() {
        // register event listeners
        getAutoLoader().eventListener(Session.onLogin, new LoginHook());
        getAutoLoader().eventListener(Session.onLogout, new LogoutHook());

        // register message handlers
        getAutoLoader().msgHandler(157, new GetBadgesHandler());
        getAutoLoader().msgHandler(158, new UpdateBadgesHandler());
        getAutoLoader().msgHandler(159, new GetUserBadgesHandler());
    }
}
