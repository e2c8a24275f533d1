/*
 * Module whose constructor registers, through the auto-loader, a listener on
 * Session.onAuthenticate and four handlers under the remote command names ALERT, KICK, ROOMALERT
 * and ROOMKICK. It overrides no load, unload or pulse methods, so these registrations are all it
 * contributes.
 */
package calrizo;

import calrizo.remote.RoomAlertHandler;
import calrizo.remote.RoomKickHandler;
import calrizo.remote.UserAlertHandler;
import calrizo.remote.UserKickHandler;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.sessions.Session;

@ModuleInfo(name = "calrizo", description = "Enables a range of in-game moderation tools, chatcommands and remotecommands", author = "Example Author", url = "http://modules.example/calrizo/", version = "1.0.0", requires = {})
public final class calrizo extends Module {

	public calrizo() {
		getAutoLoader().eventListener(Session.onAuthenticate,
				new AuthBanCheckHook());

		getAutoLoader().remoteCmd("ALERT", new UserAlertHandler());
		getAutoLoader().remoteCmd("KICK", new UserKickHandler());
		getAutoLoader().remoteCmd("ROOMALERT", new RoomAlertHandler());
		getAutoLoader().remoteCmd("ROOMKICK", new RoomKickHandler());
	}

}
