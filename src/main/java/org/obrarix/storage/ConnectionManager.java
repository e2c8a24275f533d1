package org.obrarix.storage;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.obrarix.core.Logger;

/**
 * A small pool of JDBC connections.
 */
public final class ConnectionManager {
    /** Seconds given to Connection.isValid when reusing an idle connection */
    private static final int		VALID_TIMEOUT	= 2;

    private final String		url;
    private final String		user;
    private final String		password;
    /**
     * A pooled connection is in at most one of these lists. count is their sum.
     */
    private final List<Connection>	idle;
    private final List<Connection>	inUse;

    /**
     * Creates a new pool; no connection is opened yet.
     * @param url The JDBC url
     * @param user The user name
     * @param password The password
     */
    public ConnectionManager(String url, String user, String password) {
	this.url = url;
	this.user = user;
	this.password = password;
	this.idle = new ArrayList<Connection>();
	this.inUse = new ArrayList<Connection>();
    }

    /**
     * Takes a valid idle connection, or opens a new one.
     * @return A connection, to be given back with release
     * @throws SQLException If a new connection cannot be opened
     */
    public Connection get() throws SQLException {
	while(true) {
	    Connection conn;
	    // The lock is held only for list edits. isValid, which can take up to VALID_TIMEOUT
	    // seconds, runs outside it.
	    synchronized(this) {
		if(this.idle.isEmpty()) {
		    break;
		}
		// Takes the most recently released connection.
		conn = this.idle.remove(this.idle.size() - 1);
	    }
	    boolean valid = false;
	    try {
		valid = !conn.isClosed() && conn.isValid(VALID_TIMEOUT);
	    } catch(SQLException ex) {
		valid = false;
	    }
	    if(valid) {
		synchronized(this) {
		    this.inUse.add(conn);
		}
		return conn;
	    }
	    // An invalid idle connection is closed and dropped, and the loop tries the next.
	    closeQuietly(conn);
	}
	// Opened outside the lock. There is no upper limit on open connections.
	Connection conn = DriverManager.getConnection(this.url, this.user, this.password);
	synchronized(this) {
	    this.inUse.add(conn);
	}
	return conn;
    }

    /**
     * Gives a connection back to the idle list.
     * @param conn The connection taken with get (null is ignored)
     */
    public void release(Connection conn) {
	if(conn == null) {
	    return;
	}
	boolean closed;
	try {
	    closed = conn.isClosed();
	} catch(SQLException ex) {
	    closed = true;
	}
	synchronized(this) {
	    // A connection that is already idle is ignored, so a double release cannot list it twice.
	    // An open connection unknown to the pool is added to idle.
	    boolean known = this.inUse.remove(conn);
	    if(!known && this.idle.contains(conn)) {
		return;
	    }
	    if(!closed) {
		this.idle.add(conn);
		return;
	    }
	}
	// Closed connections leave the pool.
	closeQuietly(conn);
    }

    /**
     * @return The number of open connections, idle and in use
     */
    public synchronized int count() {
	return this.idle.size() + this.inUse.size();
    }

    /**
     * Closes every connection, idle and in use.
     */
    public void closeAll() {
	// Lists are emptied under the lock; the closes then happen outside it.
	List<Connection> all = new ArrayList<Connection>();
	synchronized(this) {
	    all.addAll(this.idle);
	    all.addAll(this.inUse);
	    this.idle.clear();
	    this.inUse.clear();
	}
	for(Connection conn : all) {
	    closeQuietly(conn);
	}
    }

    private static void closeQuietly(Connection conn) {
	try {
	    conn.close();
	} catch(SQLException ex) {
	    Logger.getInstance().error("Database", "Could not close connection", ex);
	}
    }
}
