/*
 * Module whose only work is registering TeleporterItem as the item implementation named
 * "Teleporter"; it adds no message handlers or listeners.
 */
package elrara;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;

@ModuleInfo(
    name = "elrara",
    description = "Enables support for teleporter furniture items.",
    author = "Sam 'Sammy'",
    url = "http://modules.example/elrara/",
    version = "1.0.0",
    requires = {}
)
public final class elrara extends Module
{
    public elrara()
    {
        // Register item implementation
        getAutoLoader().itemImpl("Teleporter", TeleporterItem.class);
    }
}
