/*
 * Module that adds avatar-effect support: its constructor registers three event listeners and
 * three client message handlers (ids 228, 372 and 373) through the module's auto loader.
 */
package mod_effects;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.handlers.GetRoomData3Handler;

/**
 * mod_effects
 * Enables support for avatar effects.
 */
@ModuleInfo(
	name = "mod_effects", 
	description = "Enables support for avatar effects.", 
	author = "Example Author", 
	url = "http://modules.example/mod_effects/", 
	version = "1.0.0", 
	requires = {})
public final class mod_effects extends Module {
	
	public mod_effects() {
		// Register event listeners and message handlers
		getAutoLoader().eventListener(Session.onLogin, new LoginHook());
		// The login listener is the one that puts the "effects" inventory into the session, and
		// the message handlers read it from there.
		getAutoLoader().eventListener(Session.onRoomEnter, new RoomEnterHook());
		getAutoLoader().eventListener(GetRoomData3Handler.onSendUserInfo, new EnterRoomSendUserInfoHook());
		getAutoLoader().msgHandler(228, new GetAvatarEffectInventory());
		getAutoLoader().msgHandler(372, new ApplyEffectHandler());
		getAutoLoader().msgHandler(373, new EnableEffectHandler());
	}
	
}
