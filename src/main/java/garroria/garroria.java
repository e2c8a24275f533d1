/*
 * Module with metadata only: its constructor registers nothing, so loading it adds no handlers,
 * listeners or items.
 */
package garroria;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;

@ModuleInfo(
    name = "garroria",
    description = "Enables a range of premium features for players. This module was developed for hotel.example.",
    author = "Sam 'Sammy'",
    url = "",
    version = "1.0.0",
    requires = {}
)
public final class garroria extends Module
{
    public garroria()
    {

    }
}
