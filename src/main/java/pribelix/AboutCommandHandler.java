/*
 * Answers the about chat command by building one system notification with the version string,
 * fixed credit lines and one line per loaded module, then sending it to the calling session.
 */
package pribelix;

import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.chatcommands.ChatCommandHandler;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.sessions.Session;
import org.obrarix.util.SecurityUtil;

/**
 * Shows info about this build of ObraRix, installed modules, etc.
 */
public class AboutCommandHandler implements ChatCommandHandler {
    @Override
    public String getCommand() {
        return "about";
    }

    @Override
    public String getDescription() {
        return "Shows info about this build of ObraRix, installed modules, etc";
    }

    @Override
    public String getRequiredRight() {
        return null;
    }

    @Override
    public boolean handle(Session session, String payload) {
        StringBuilder msg = new StringBuilder();
        // Each line ends with \r; a doubled \r leaves a blank line between sections.
        msg.append(ObraRix.getInstance().versionString());
        msg.append("\r");
        msg.append("Copyright (C) 2010-2011 - Jane Doe\r");
        msg.append("HABBO is a registered trademark of Sulake Corporation Oy.\r\r");
        msg.append("Loaded modules:\r");
        // and list the mods
        for (Map.Entry<ModuleInfo, String> mod : ObraRix.getInstance()
                .getModMgr().getLoadedModules().entrySet()) {
            msg.append("* ").append(mod.getKey().name());
            // A module's string value is optional; when present it is passed through
            // SecurityUtil.filterStr and shown in parentheses, e.g. "* name (value)".
            if (mod.getValue() != null) {
                msg.append(" (")
                   .append(SecurityUtil.filterStr(mod.getValue()))
                   .append(')');
            }
            msg.append("\r");
        }
        msg.append("\r");
        msg.append("Type :stats for system information.\r");
        msg.append("Visit www.project.example for more information.");
        session.sendSystemNotif(msg.toString());
        // Returns true once the notification has been sent.
        return true;
    }
}
