/*
 * Registers the sticky-note furniture. The item implementation name PostIt is bound to PostItItem,
 * and message ids 83, 84 and 85 go to the open, save and delete handlers.
 */
package welrifen;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;

/**
 * The main class of the post.it / sticky note module.
 */
@ModuleInfo(
    name = "welrifen",
    description = "Enables support for post.it / sticky note furniture items.",
    author = "Sam 'Sammy'",
    url = "http://modules.example/welrifen/",
    version = "1.0.0",
    requires = {}
)
public final class welrifen extends Module
{
    public welrifen()
    {
        // Register furniture item implementation
        getAutoLoader().itemImpl("PostIt", PostItItem.class);
        // Reading a note with 83 needs only presence in the room, while saving with 84 needs room
        // rights or ownership.
        getAutoLoader().msgHandler(83, new OpenPostItHandler());
        getAutoLoader().msgHandler(84, new SavePostItHandler());
        getAutoLoader().msgHandler(85, new DeletePostItHandler());
    }
}
