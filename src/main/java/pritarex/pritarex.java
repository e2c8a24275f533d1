/*
 * Registers GetAdvertisementHandler for client message 182 when the module is constructed; that
 * handler answers every request with message 258.
 */
package pritarex;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;

@ModuleInfo(name = "pritarex",
            description = "A simplistic and easy-to-use in-game interstitial advertisement platform.",
            author = "Jane Doe",
            version = "1.0.0",
            url = "http://habbo.hotel.example/modules/pritarex/",
            requires = {})
public final class pritarex extends Module {
    public pritarex() {
        // add message handlers
        getAutoLoader().msgHandler(182, new GetAdvertisementHandler());
    }
}
