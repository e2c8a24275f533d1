/*
 * Writes staff actions and chat lines as rows in the database through the shared Database facade.
 * Each row is stamped with the database time by NOW().
 */
package org.obrarix.support;

import org.obrarix.ObraRix;

/**
 * Keeps the support log (actions of staff and remote commands) and the chat log.
 */
public final class SupportCenter {
    /**
     * It is created when the class loads, so getInstance never returns null.
     */
    private static final SupportCenter instance = new SupportCenter();

    public static SupportCenter getInstance() {
	return instance;
    }

    public void writeSupportLog(int issuerId, int targetId, String action, String message, String extraInfo) {
	// Database.execute logs SQL errors and returns -1, so a failed insert is not reported here.
	ObraRix.getInstance().getDb().execute("INSERT INTO support_logs(issuer_id,target_id,action,message,extra_info,timestamp) VALUES (?,?,?,?,?,NOW())",
		issuerId, targetId, action, message, extraInfo);
    }

    public void addChatlog(ChatlogEntry entry) {
	// The enum constant's name, chat or whisper, is stored as the type.
	ObraRix.getInstance().getDb().execute("INSERT INTO support_chatlogs(user_id,room_id,type,message,receiver_id,timestamp) VALUES (?,?,?,?,?,NOW())",
		entry.userId, entry.roomId, entry.type.name(), entry.message, entry.receiverUserId);
    }
}
