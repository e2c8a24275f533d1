/*
 * Module entry point that wires trading in. The room-exit hook closes a leaving user's trade, and
 * client message ids are routed to the trade handlers.
 */
package welrevan;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.sessions.Session;

@ModuleInfo(
    name = "welrevan",
    description = "Enables support for item trading between users.",
    author = "Sam 'Sammy'",
    url = "http://modules.example/welrevan/",
    version = "1.0.0",
    requires = {}
)
public final class welrevan extends Module
{
    // All registration happens in the constructor. Ids 70 and 403 both route to StopTradeHandler,
    // so either message ends the trade.
    public welrevan()
    {
        // Register module hooks
        getAutoLoader().eventListener(Session.onRoomExit, new ExitRoomHook());

        // Register message handlers
        getAutoLoader().msgHandler(68, new UnacceptTradeHandler());
        getAutoLoader().msgHandler(69, new AcceptTradeHandler());
        getAutoLoader().msgHandler(70, new StopTradeHandler());
        getAutoLoader().msgHandler(71, new InitTradeHandler());
        getAutoLoader().msgHandler(72, new OfferTradeItemHandler());
        getAutoLoader().msgHandler(402, new CompleteTradeHandler());
        getAutoLoader().msgHandler(403, new StopTradeHandler());
        getAutoLoader().msgHandler(405, new TakeBackTradeItemHandler());
    }
}
