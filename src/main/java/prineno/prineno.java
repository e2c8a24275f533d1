/*
 * Keeps the constructed module in a static field so SetMotdCommandHandler can reach its config. It
 * registers a login listener and the motd command, and its status reports whether a message value
 * is set.
 */
package prineno;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.sessions.Session;

@ModuleInfo(name = "prineno", description = "Enables a Message Of The Day (MOTD) feature, which is a configured text message that shows to users upon login.", author = "Example Author", url = "http://modules.example/prineno/", version = "1.0.0", requires = {})
public final class prineno extends Module {

	private static prineno instance;

	public prineno() {

		instance = this;
		getAutoLoader().eventListener(Session.onLogin, new LoginHook());
		getAutoLoader().chatCmd("motd", new SetMotdCommandHandler());

	}

	@Override
	public String getStatusString() {
		return get().getConfigValue("message") != null ? "MOTD set"
				: "no MOTD set";
	}

	// Returns null until the constructor has run.
	public static prineno get() {
		return instance;
	}

}
