package peldemex;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;

/**
 * peldemex
 * Enables support for Exchange Furni, furniture items that can be redeemed to credits.
 */
@ModuleInfo(
	name = "peldemex", 
	description = "Enables support for Exchange Furni, furniture items that can be redeemed to credits.", 
	author = "Example Author", 
	url = "http://modules.example/peldemex/", 
	version = "1.0.0", 
	requires = {})
public final class peldemex extends Module {
	
	// Message id 183 is the only entry point this module registers; it adds no event listeners.
	public peldemex() {
		// Register message handlers
		getAutoLoader().msgHandler(183, new RedeemExchangeFurniHandler());
	}
	
}
