/*
 * Declares the module through its annotation alone; the class body registers no handlers, items or
 * listeners.
 */
package renmetor;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;

@ModuleInfo(name = "renmetor",
            description = "Enables BattleBall: Banzai! in guestrooms.",
            author = "Jane Doe",
            version = "1.0.0",
            url = "http://habbo.hotel.example/modules/renmetor/",
            requires = {})
public final class renmetor extends Module {
}
