/*
 * Keeps chat commands in a name-sorted map guarded by the instance lock, lists the commands a
 * user's role allows, and runs chat text against the matching handler.
 */
package org.obrarix.chatcommands;

import java.util.Map;
import java.util.TreeMap;

import org.obrarix.sessions.Session;

/**
 * The registered chat commands, run from room chat.
 */
public final class ChatCommandManager {
    private static final ChatCommandManager instance = new ChatCommandManager();
    private final Map<String, ChatCommandHandler> commands = new TreeMap<String, ChatCommandHandler>();

    public static ChatCommandManager getInstance() {
	return instance;
    }

    public synchronized void register(String name, ChatCommandHandler handler) {
	this.commands.put(name, handler);
    }

    public synchronized void unregister(String name) {
	this.commands.remove(name);
    }

    /** Returns the commands a user may run, by name. */
    public synchronized Map<String, ChatCommandHandler> getCommands(Session session) {
	// The filtered copy is a new map, so the caller can iterate it outside the lock.
	Map<String, ChatCommandHandler> allowed = new TreeMap<String, ChatCommandHandler>();
	for(Map.Entry<String, ChatCommandHandler> command : this.commands.entrySet()) {
	    if(ChatCommandManager.mayRun(session, command.getValue())) {
		allowed.put(command.getKey(), command.getValue());
	    }
	}
	return allowed;
    }

    /**
     * Runs a chat text ":name payload" as a command.
     * @return Whether a command was run
     */
    public boolean handle(Session session, String text) {
	// For ":kick bob now", substring drops the first character and split with limit 2 gives
	// ["kick", "bob now"]. The first character is dropped without being checked.
	String[] parts = text.substring(1).split(" ", 2);
	ChatCommandHandler handler;
	// Only the lookup holds the lock, so a slow handler doesn't block register or unregister.
	synchronized(this) {
	    handler = this.commands.get(parts[0]);
	}
	// An unknown command and one the user lacks the right for both return false, so the caller
	// can't tell them apart.
	if(handler == null || !ChatCommandManager.mayRun(session, handler)) {
	    return false;
	}
	// With no payload, as in ":help", the handler gets an empty string, not null.
	return handler.handle(session, (parts.length > 1) ? parts[1] : "");
    }

    private static boolean mayRun(Session session, ChatCommandHandler handler) {
	return (handler.getRequiredRight() == null || session.getUser().role.hasRight(handler.getRequiredRight()));
    }
}
