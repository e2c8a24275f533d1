/*
 * Registers the Dice and SpinningBottle item implementations and the throw and close handlers for
 * client messages 76 and 77 when the module is constructed.
 */
package quanovio;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;

@ModuleInfo(name = "quanovio",
            description = "Enables support for dice furniture items, including the spinning bottle.",
            author = "Jane Doe",
            version = "1.0.0",
            url = "http://modules.project.example/quanovio/",
            requires = {})
public final class quanovio extends Module {
    public quanovio() {
        // register item implementations
        getAutoLoader().itemImpl("Dice", DiceItem.class);
        getAutoLoader().itemImpl("SpinningBottle", SpinningBottleItem.class);

        // register message handlers
        getAutoLoader().msgHandler(76, new ThrowDiceHandler());
        // Both handlers act only on DiceItem instances found in the user's room.
        getAutoLoader().msgHandler(77, new CloseDiceHandler());
    }
}
