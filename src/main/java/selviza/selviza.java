/*
 * Module that registers the messenger handlers under their message ids and a logout listener.
 * While loaded, it runs the service cleanup on each pulse from enablePulseTimer(30). On unload it
 * empties the service registry, and it reports the registry size as its status.
 */
package selviza;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.sessions.Session;

/**
 * selviza
 * Enables support for the in-game instant messenger.
 */
@ModuleInfo(
	name = "selviza", 
	description = "Enables support for the in-game instant messenger.", 
	author = "Example Author", 
	url = "http://modules.example/selviza/", 
	version = "1.0.0", 
	requires = {})
public final class selviza extends Module {
	
	public selviza() {
		// Register message handlers
		getAutoLoader().msgHandler(12, new InitMessengerHandler());
		getAutoLoader().msgHandler(15, new FriendsListUpdateHandler());
		getAutoLoader().msgHandler(34, new SendInstantInviteHandler());
		getAutoLoader().msgHandler(40, new RemoveBuddyHandler());
		getAutoLoader().msgHandler(41, new SearchUserHandler());
		getAutoLoader().msgHandler(33, new SendInstantMessageHandler());
		getAutoLoader().msgHandler(37, new AcceptRequestHandler());
		getAutoLoader().msgHandler(38, new DeclineRequestHandler());
		getAutoLoader().msgHandler(39, new RequestBuddyHandler());
		getAutoLoader().msgHandler(262, new FollowBuddyHandler());
		getAutoLoader().eventListener(Session.onLogout, new LogoutHook());
	}
	
	/** @see org.obrarix.modules.Module#onLoad() */
	@Override
	public boolean onLoad() {
		// Each pulse reaches onPulse, which calls the service cleanup; returning true reports a
		// successful load.
		super.enablePulseTimer(30);
		return true;
	}
	
	/** @see org.obrarix.modules.Module#onUnload() */
	@Override
	public void onUnload() {
		super.disablePulseTimer();
		// Unloading stops the pulses before emptying the registry that those pulses clean.
		InstantMessengerService.getInstance().clearRegistry();
	}
	
	/** @see org.obrarix.modules.Module#onPulse() */
	@Override
	protected void onPulse() {
		InstantMessengerService.getInstance().cleanup();
	}
	
	/** @see org.obrarix.modules.Module#getStatusString() */
	@Override
	public String getStatusString() {
		// For example, a registry holding three entries reads as "regsize=3".
		return new StringBuilder().append("regsize=").append(InstantMessengerService.getInstance().registrySize()).toString();
	}
	
}
