package org.obrarix.support;

/**
 * One line of chat, kept for the support staff.
 */
public final class ChatlogEntry {
    /**
     * Stored by name() in the type column, so renaming a constant changes the stored values.
     */
    public enum Type {
	chat, whisper
    }

    public final int userId;
    public final int roomId;
    public final Type type;
    public final String message;
    /** The receiver of a whisper, 0 otherwise. */
    public final int receiverUserId;

    public ChatlogEntry(int userId, int roomId, Type type, String message, int receiverUserId) {
	this.userId = userId;
	this.roomId = roomId;
	this.type = type;
	this.message = message;
	this.receiverUserId = receiverUserId;
    }
}
