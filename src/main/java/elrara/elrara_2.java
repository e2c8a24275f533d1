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
public final class elrara_2 extends Module
{
    public elrara_2()
    {
        // Register item implementation
        getAutoLoader().itemImpl("Teleporter", TeleporterItem.class);
    }
}
