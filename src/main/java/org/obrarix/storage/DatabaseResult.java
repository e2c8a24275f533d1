package org.obrarix.storage;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.obrarix.core.Logger;

/**
 * The rows of a query, with the statement and connection behind them.
 * Call release() when done so the connection goes back to the pool.
 */
public final class DatabaseResult {
    private ResultSet			set;
    private Statement			statement;
    private Connection			connection;
    private ConnectionManager		connMgr;

    /**
     * Wraps a result set. The connection is given back to connMgr on release().
     * @param set The result set
     * @param statement The statement that made it
     * @param connection The connection it runs on
     * @param connMgr The pool the connection came from
     */
    public DatabaseResult(ResultSet set, Statement statement, Connection connection, ConnectionManager connMgr) {
	this.set = set;
	this.statement = statement;
	this.connection = connection;
	this.connMgr = connMgr;
    }

    /**
     * @return A result without rows
     */
    public static DatabaseResult empty() {
	// With all fields null, row is false, getters give null, 0 or false, and release does nothing.
	return new DatabaseResult(null, null, null, null);
    }

    /**
     * Moves to the next row.
     * @return false at the end, on error, or after release
     */
    public boolean row() {
	// set is null for an empty result and after release.
	if(this.set == null) {
	    return false;
	}
	try {
	    return this.set.next();
	} catch(SQLException ex) {
	    log("row", ex);
	    return false;
	}
    }

    /**
     * Closes the result set and statement and gives the connection back. Safe to call twice.
     */
    public synchronized void release() {
	// Order: result set, then statement, then the connection back to the pool.
	if(this.set != null) {
	    try {
		this.set.close();
	    } catch(SQLException ex) {
		log("release", ex);
	    }
	    this.set = null;
	}
	if(this.statement != null) {
	    try {
		this.statement.close();
	    } catch(SQLException ex) {
		log("release", ex);
	    }
	    this.statement = null;
	}
	if(this.connection != null) {
	    if(this.connMgr != null) {
		this.connMgr.release(this.connection);
	    }
	    this.connection = null;
	}
	this.connMgr = null;
    }

    /**
     * Getters give null, 0 or false on a released result or a SQL error. For getInt that matches a
     * SQL NULL.
     */
    public String getString(String column) {
	if(this.set == null) {
	    return null;
	}
	try {
	    return this.set.getString(column);
	} catch(SQLException ex) {
	    log(column, ex);
	    return null;
	}
    }

    public int getInt(String column) {
	if(this.set == null) {
	    return 0;
	}
	try {
	    return this.set.getInt(column);
	} catch(SQLException ex) {
	    log(column, ex);
	    return 0;
	}
    }

    public byte getByte(String column) {
	if(this.set == null) {
	    return 0;
	}
	try {
	    return this.set.getByte(column);
	} catch(SQLException ex) {
	    log(column, ex);
	    return 0;
	}
    }

    public boolean getBoolean(String column) {
	if(this.set == null) {
	    return false;
	}
	try {
	    return this.set.getBoolean(column);
	} catch(SQLException ex) {
	    log(column, ex);
	    return false;
	}
    }

    public float getFloat(String column) {
	if(this.set == null) {
	    return 0;
	}
	try {
	    return this.set.getFloat(column);
	} catch(SQLException ex) {
	    log(column, ex);
	    return 0;
	}
    }

    public Timestamp getTimestamp(String column) {
	if(this.set == null) {
	    return null;
	}
	try {
	    return this.set.getTimestamp(column);
	} catch(SQLException ex) {
	    log(column, ex);
	    return null;
	}
    }

    private static void log(String what, SQLException ex) {
	Logger.getInstance().error("Database", "Result error (" + what + "): " + ex.getMessage(), ex);
    }
}
