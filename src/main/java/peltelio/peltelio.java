/*
 * Registers four remote command handlers under uppercase names when the module is constructed.
 * USERBALANCE and INVENTORY reload an online user's balance or inventory.
 */
package peltelio;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;

@ModuleInfo(name = "peltelio",
            description = "Contains the core remotecommands of ObraRix.",
            author = "Jane Doe",
            version = "1.0.0",
            url = "http://modules.project.example/peltelio/",
            requires = {})
public final class peltelio extends Module {
    // Remote command names are uppercase keys.
    public peltelio() {
        // register remote commands
        getAutoLoader().remoteCmd("SERVCAST", new ServcastHandler());
        // Both handlers take the user id from the second delimited argument of the payload.
        getAutoLoader().remoteCmd("USERBALANCE", new UserBalanceUpdateHandler());
        getAutoLoader().remoteCmd("INVENTORY", new UserInventoryUpdateHandler());
        getAutoLoader().remoteCmd("SHUTDOWN", new ShutdownHandler());
    }
}
