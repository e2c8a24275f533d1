package org.obrarix.storage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.obrarix.core.Logger;

/**
 * MariaDB facade. SQL errors are logged, never thrown.
 */
public final class Database {
    private final ConnectionManager	connMgr;

    /**
     * Creates a facade for jdbc:mariadb://host:port/name. No connection is opened yet.
     * @param host The host
     * @param port The port
     * @param name The database name
     * @param user The user name
     * @param password The password
     */
    public Database(String host, int port, String name, String user, String password) {
	String url = new StringBuilder("jdbc:mariadb://").append(host).append(':').append(port).
		append('/').append(name).toString();
	this.connMgr = new ConnectionManager(url, user, password);
    }

    /**
     * Runs a query. The caller must release() the result.
     * @param sql The SQL
     * @param params Parameters bound in order
     * @return The result, or an empty one on error
     */
    public DatabaseResult query(String sql, Object... params) {
	Connection conn = null;
	PreparedStatement stmt = null;
	try {
	    conn = this.connMgr.get();
	    stmt = prepare(conn, sql, false, params);
	    ResultSet set = stmt.executeQuery();
	    // The statement and connection stay open, owned by the result until its release.
	    return new DatabaseResult(set, stmt, conn, this.connMgr);
	} catch(SQLException ex) {
	    this.fail(sql, ex, stmt, conn);
	    // The empty result holds nothing to release; fail has already given the connection back.
	    return DatabaseResult.empty();
	}
    }

    /**
     * Runs an update.
     * @param sql The SQL
     * @param params Parameters bound in order
     * @return The number of affected rows, -1 on error
     */
    public int execute(String sql, Object... params) {
	Connection conn = null;
	PreparedStatement stmt = null;
	try {
	    conn = this.connMgr.get();
	    stmt = prepare(conn, sql, false, params);
	    int rows = stmt.executeUpdate();
	    this.finish(stmt, conn);
	    return rows;
	} catch(SQLException ex) {
	    this.fail(sql, ex, stmt, conn);
	    // -1 tells a failure apart from 0 affected rows.
	    return -1;
	}
    }

    /**
     * Runs an insert.
     * @param sql The SQL
     * @param params Parameters bound in order
     * @return The first generated key, -1 on error or if there is none
     */
    public int executeReturnKey(String sql, Object... params) {
	Connection conn = null;
	PreparedStatement stmt = null;
	try {
	    conn = this.connMgr.get();
	    stmt = prepare(conn, sql, true, params);
	    stmt.executeUpdate();
	    // Stays -1 when the driver returns no key.
	    int key = -1;
	    ResultSet keys = stmt.getGeneratedKeys();
	    try {
		if(keys.next()) {
		    key = keys.getInt(1);
		}
	    } finally {
		keys.close();
	    }
	    this.finish(stmt, conn);
	    return key;
	} catch(SQLException ex) {
	    this.fail(sql, ex, stmt, conn);
	    return -1;
	}
    }

    /**
     * Runs a query for a single number.
     * @param sql The SQL
     * @param params Parameters bound in order
     * @return The first column of the first row, 0 if no row, -1 on error
     */
    public int queryInt(String sql, Object... params) {
	Connection conn = null;
	PreparedStatement stmt = null;
	try {
	    conn = this.connMgr.get();
	    stmt = prepare(conn, sql, false, params);
	    // 0 for no row and -1 on error, so a real value of 0 or -1 reads the same.
	    int value = 0;
	    ResultSet set = stmt.executeQuery();
	    try {
		if(set.next()) {
		    value = set.getInt(1);
		}
	    } finally {
		set.close();
	    }
	    this.finish(stmt, conn);
	    return value;
	} catch(SQLException ex) {
	    this.fail(sql, ex, stmt, conn);
	    return -1;
	}
    }

    /**
     * @return The connection pool
     */
    public ConnectionManager getConnMgr() {
	return this.connMgr;
    }

    /**
     * Opens (or reuses) a connection and gives it back.
     * @return true if the database can be reached
     */
    public boolean test() {
	Connection conn = null;
	try {
	    conn = this.connMgr.get();
	    // isValid is given 5 seconds here.
	    boolean valid = conn.isValid(5);
	    this.connMgr.release(conn);
	    return valid;
	} catch(SQLException ex) {
	    Logger.getInstance().error("Database", "Connection test failed: " + ex.getMessage(), ex);
	    // conn is null when get itself threw.
	    if(conn != null) {
		this.connMgr.release(conn);
	    }
	    return false;
	}
    }

    /**
     * Closes every connection of the pool.
     */
    public void close() {
	this.connMgr.closeAll();
    }

    private static PreparedStatement prepare(Connection conn, String sql, boolean keys, Object[] params)
	    throws SQLException {
	PreparedStatement stmt = keys ? conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)
		: conn.prepareStatement(sql);
	// Parameters bind from index 1 in order. setObject picks the SQL type from the Java type.
	if(params != null) {
	    for(int i = 0; i < params.length; i++) {
		stmt.setObject(i + 1, params[i]);
	    }
	}
	return stmt;
    }

    private void finish(Statement stmt, Connection conn) {
	try {
	    stmt.close();
	} catch(SQLException ex) {
	    Logger.getInstance().error("Database", "Could not close statement: " + ex.getMessage(), ex);
	}
	this.connMgr.release(conn);
    }

    /**
     * Logs once, closes the statement if it was made, and gives the connection back. A failed
     * close here is not logged again.
     */
    private void fail(String sql, SQLException ex, Statement stmt, Connection conn) {
	Logger.getInstance().error("Database", "Error in \"" + sql + "\": " + ex.getMessage(), ex);
	if(stmt != null) {
	    try {
		stmt.close();
	    } catch(SQLException e) {
		// already logged the cause above
	    }
	}
	if(conn != null) {
	    // The pool keeps the connection if it is still open, even after an error.
	    this.connMgr.release(conn);
	}
    }
}
