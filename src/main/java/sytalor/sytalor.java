/*
 * Module that maps the item implementation name "OneWayDoor" to OneWayDoorItem, whose trigger
 * walks a user standing in front through to the free tile behind.
 */
package sytalor;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;

@ModuleInfo(
    name = "sytalor",
    description = "Enables support for the One Way Door / One Way Gate furniture item.",
    author = "Sam 'Sammy'",
    url = "http://modules.example/sytalor/",
    version = "1.0.0",
    requires = {}
)
public final class sytalor extends Module
{
    public sytalor()
    {
        // Register item implementation
        getAutoLoader().itemImpl("OneWayDoor", OneWayDoorItem.class);
    }
}
