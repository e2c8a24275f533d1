/*
 * Module that registers the marketplace handlers under message ids 3010 to 3019 and reloads the
 * stored offer rows when loaded.
 */
package solvelin;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;

/**
 * solvelin
 * Enables support for the in-game furniture marketplace.
 */
@ModuleInfo(
	name = "solvelin", 
	description = "Enables support for the in-game furniture marketplace.", 
	author = "Example Author", 
	url = "http://site.example/modules/solvelin/", 
	version = "1.0.0", 
	requires = {})
public final class solvelin extends Module {
	
	// Every handler goes through the Marketplace singleton, so the reload in onLoad fills the
	// state they all share.
	public solvelin() {
		// Register message handlers
		getAutoLoader().msgHandler(3010, new MarketplacePostItemHandler());
		getAutoLoader().msgHandler(3012, new MarketplaceCanSellHandler());
		getAutoLoader().msgHandler(3014, new MarketplacePurchaseHandler());
		getAutoLoader().msgHandler(3015, new MarketplaceTakeBackHandler());
		getAutoLoader().msgHandler(3016, new MarketplaceClaimCreditsHandler());
		getAutoLoader().msgHandler(3018, new MarketplaceGetOffersHandler());
		getAutoLoader().msgHandler(3019, new MarketplaceGetOwnOffersHandler());
	}
	
	/** @see org.obrarix.modules.Module#onLoad() */
	@Override
	public boolean onLoad() {
		// Reload marketplace content
		Marketplace.getInstance().reload();
		// Loading always succeeds; reload gives back nothing to check.
		return true;
	}
	
}
