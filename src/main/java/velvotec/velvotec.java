/*
 * Declares the module and its metadata; the constructor registers no handlers, listeners or item
 * implementations.
 */
package velvotec;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;

@ModuleInfo(
    name = "velvotec",
    description = "Enables support for the furniture recycler / 'Ecotron', allowing users to recycle their furniture items into rewards.",
    author = "Sam 'Sammy'",
    url = "http://habbo.example/modules/velvotec/",
    version = "1.0.0",
    requires = {}
)
public final class velvotec extends Module
{
    public velvotec()
    {

    }
}
