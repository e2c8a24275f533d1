package org.obrarix.sessions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.obrarix.core.Logger;
import org.obrarix.net.NetConnection;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.handlers.*;

/**
 * Keeps the open sessions, the logged in users and the dispatch table of message handlers.
 */
public final class SessionManager {
    private final Map<Integer, Session> sessions;
    private final Map<Integer, Session> users;
    private final Map<Integer, SessionMessageHandler> handlers;
    /**
     * Ids start at 1, since incrementAndGet is called on 0.
     */
    private final AtomicInteger nextId;
    private static SessionManager instance;

    private SessionManager() {
	this.sessions = new ConcurrentHashMap<Integer, Session>();
	this.users = new ConcurrentHashMap<Integer, Session>();
	this.handlers = new ConcurrentHashMap<Integer, SessionMessageHandler>();
	this.nextId = new AtomicInteger();

	/* Core handlers */
	this.registerHandler(2, new OpenPubHandler());
	this.registerHandler(391, new OpenFlatHandler());
	this.registerHandler(126, new GetRoomData3Handler());
	this.registerHandler(98, new AnswerDoorbellHandler());
	this.registerHandler(95, new KickUserHandler());
	this.registerHandler(96, new GiveRightsHandler());
	this.registerHandler(97, new TakeRightsHandler());
	this.registerHandler(320, new BanUserHandler());
	this.registerHandler(371, new GiveRespectHandler());
	this.registerHandler(56, new WhisperHandler());
	this.registerHandler(404, new GetInventoryHandler());
	this.registerHandler(100, new PurchaseProductHandler());
	this.registerHandler(473, new CanGiftHandler());
	this.registerHandler(78, new OpenPresentHandler());
	this.registerHandler(66, new ApplyRoomDecoration());
	this.registerHandler(52, new ChatHandler());
	this.registerHandler(392, new UseItemHandler());
    }

    /** Starts a session for a new connection. */
    public void startSession(NetConnection conn) {
	// The session handles the connection from here on. It is stored by id so closeAll reaches it
	// even before login.
	Session session = new Session(this.nextId.incrementAndGet(), conn);
	conn.setHandler(session);
	this.sessions.put(session.getId(), session);
    }

    /** Called by a session once its user has logged in; an older session of the user is disconnected. */
    void onAuthenticated(Session session) {
	// put returns the session it replaced. That older session is disconnected after the new one is
	// stored.
	Session previous = this.users.put(session.getUser().id, session);
	if(previous != null) {
	    previous.disconnect("Logged in again");
	}
    }

    /** Called by a session whose connection has closed. */
    void endSession(Session session) {
	this.sessions.remove(session.getId());
	if(session.getUser() != null) {
	    // The two-argument remove only drops the entry if it still maps to this session. This
	    // keeps a replaced session's close from removing a newer login.
	    this.users.remove(session.getUser().id, session);
	}
    }

    /** Returns the session of an online user, or null. */
    public Session getSessionByUserId(int userId) {
	return this.users.get(userId);
    }

    /** Returns the sessions of all logged in users. */
    public Collection<Session> getSessions() {
	// A copy, so callers can iterate while sessions end.
	return new ArrayList<Session>(this.users.values());
    }

    /** Returns the number of logged in users. */
    public int authedSessions() {
	return this.users.size();
    }

    /** Sends a notification to every logged in user. */
    public void sendNotifToAll(String msg) {
	this.sendNotifToAll(msg, null);
    }

    /** Sends a notification with an optional link to every logged in user. */
    public void sendNotifToAll(String msg, String url) {
	// One message, with the url only when given, is sent to every logged in user.
	ServerMessage notif = new ServerMessage(161);
	notif.appendStr(msg);
	if(url != null) {
	    notif.appendStr(url);
	}
	for(Session session : this.users.values()) {
	    session.send(notif);
	}
    }

    /** Closes every open session. */
    public void closeAll(String reason) {
	// Copied first, since each disconnect can end its session and remove it from the map.
	for(Session session : new ArrayList<Session>(this.sessions.values())) {
	    session.disconnect(reason);
	}
    }

    /** Adds a handler to the dispatch table; a handler already under the id is replaced. */
    public void registerHandler(int msgId, SessionMessageHandler handler) {
	this.handlers.put(msgId, handler);
    }

    /** Removes a handler from the dispatch table if it is the one registered under the id. */
    public void unregisterHandler(int msgId, SessionMessageHandler handler) {
	// The two-argument remove keeps any other handler registered under the id since.
	this.handlers.remove(msgId, handler);
    }

    /** Returns the handler registered under a message id, or null. */
    public SessionMessageHandler getHandler(int msgId) {
	return this.handlers.get(msgId);
    }

    /**
     * null until createInstance has run.
     */
    public static SessionManager getInstance() {
	return instance;
    }
    public static void createInstance() {
	instance = new SessionManager();
	Logger.getInstance().info("SessionMgr", "Ready.");
    }
}
