package org.obrarix.net;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.core.Logger;
import org.obrarix.sessions.SessionManager;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;

/**
 * This class owns and manages the set of NetWorkers, taking care of their spawning,
 * despawning and assigning of connections.
 */
public final class NetManager {
    /** Maximum load (1 conn ~= 1 load) of a worker */
    public static final int			MAX_LOAD_PER_WORKER	= 50;

    private NetListener				listener;
    private List<String>			blacklist;
    private List<NetWorker>			workers;
    private static NetManager			instance;

    /**
     * Creates a new NetManager instance listening on the specified port, which can then be accessed via getListener().
     * @param port The port it should listen on (e.g. 3000)
     */
    public NetManager(int port) {
	this.listener = new NetListener(port, this);
	this.workers = new ArrayList<NetWorker>();
	this.blacklist = new ArrayList<String>();
    }

    /**
     * Signals all NetWorkers to stop and removes them from the active workers list.
     */
    public void stopWorkers() {
	// stop only signals each worker; this call does not wait for the threads to end.
	for(NetWorker worker : this.workers) {
	    worker.stop();
	}
	this.workers.clear();
	Logger.getInstance().info("NetMgr", "Stopped all workers.");
    }

    /** Spawns a new NetWorker and assigns it to the instance's worker list. 
     * @return Returns the new worker's index in the worker list */
    private int spawnNewWorker() {
	// The new worker's index is its list position, which stays valid only while workers are
	// appended and never removed singly.
	int index = this.workers.size();
	this.workers.add(new NetWorker(index, this));
	this.workers.get(index).start();
	Logger.getInstance().info("NetMgr", String.format("Spawned NetWorker #%d.", index));
	return index;
    }

    /**
     * Returns the currently least loaded worker of the worker list.
     * If every existing worker has reached MAX_LOAD_PER_WORKER,
     * a new instance is spawned and returned instead.
     */
    private NetWorker getLowestLoadedWorker() {
	// 999 is only an upper start value; any load below MAX_LOAD_PER_WORKER replaces it.
	int lowestLoad = 999;
	int workerIndex = -1;

	for(int i = 0; i < this.workers.size(); i++) {
	    int load = this.workers.get(i).load();
	    // Full workers are skipped, so a new connection always goes to a worker with spare room or
	    // to a freshly spawned one.
	    if(load < MAX_LOAD_PER_WORKER) { /* Only really consider this worker if its load is below the max. */
		if(load < lowestLoad) {
		    lowestLoad = load;
		    workerIndex = i;
		}
	    }
	}

	if(workerIndex == -1) /* Create new worker if none lower than MAX_LOAD_PER_WORKER */
	    workerIndex = this.spawnNewWorker();

	return this.workers.get(workerIndex);
    }

    /**
     * Handles accepted incoming connections from the listener.
     * If the ip is on the blacklist, the connection will be closed immediately,
     * otherwise postponed to the worker with the lowest current load.
     * @param conn
     */
    public void onAcceptedByListener(NetConnection conn) {
	// Rejected before any worker or session exists, so no handler is ever notified of this close.
	if(this.ipIsBlacklisted(conn.getIpAddress())) {
	    Logger.getInstance().warning("NetMgr", String.format("Denying connection request from blacklisted IP %s.", conn.getIpAddress()));
	    conn.closeSocket();
	    return;
	}

	NetWorker worker = this.getLowestLoadedWorker();
	worker.enqueueNewConnection(conn);
    }

    /**
     * Handles incoming newly opened connections from a worker.
     * The current implementation will start a session for the new connection.
     * @param conn The connection to handle
     */
    public void onAcceptedByWorker(NetConnection conn) {
	SessionManager.getInstance().startSession(conn);
    }

    /** Checks the blacklist for an exact entry matching the argument. */ 
    public boolean ipIsBlacklisted(String ip) {
	// Locked like reloadBlacklist and blacklistIp, so a reload in progress is waited for.
	synchronized(this.blacklist) {
	    return this.blacklist.contains(ip);
	}
    }
    /** Reloads the blacklist from the Storage and replaces the current list */
    public void reloadBlacklist() {
	synchronized(this.blacklist) {
	    // The list is cleared under the lock, so IPs added by blacklistIp that are not yet stored
	    // are lost until they reach the database.
	    this.blacklist.clear();

	    /* Query database for IPs and add to blacklist */
	    DatabaseResult result = ObraRix.getInstance().getDb().
		    query("SELECT ip FROM system_ipblacklist");
	    while(result.row()) {
		this.blacklist.add(result.getString("ip"));
	    }
	    result.release();

	    /* Log the results of the operation */
	    Logger.getInstance().info("NetMgr", String.format("Reloaded %d blacklisted IP(s).", this.blacklist.size()));
	}
    }

    /**
     * Adds a IP address to the blacklist and adds the entry to the database.
     * This method checks the blacklist and will ignore calls for ips that are already listed.
     * @param ip The IP to blacklist
     * @param info An information string to be logged (e.g. a reason or "Security Alert")
     */
    public void blacklistIp(String ip, String info) {
	// The check happens outside the lock, so two concurrent calls for the same IP may both insert
	// it.
	if(this.ipIsBlacklisted(ip)) {
	    return;
	}
	synchronized(this.blacklist) {
	    // The in-memory entry is added before the database insert, so the IP is denied even if the
	    // insert fails.
	    this.blacklist.add(ip);
	}

	/* Add the IP to the persistent database */
	ObraRix.getInstance().getDb().execute(
		new StringBuilder("INSERT INTO system_ipblacklist(ip,timestamp,info) VALUES ('").
		append(SQLHelper.escape(ip)).append("','").
		append(SQLHelper.getDateTimeStr()).append("','").
		append(SQLHelper.escape(info)).append("')").toString());
	Logger.getInstance().info("NetMgr", String.format("Blacklisted IP address %s (\"%s\").", ip, info));
    }

    /**
     * Returns the instance's NetListener.
     * @return The NetListener of this instance.
     * */
    public NetListener getListener() {
	return this.listener;
    }

    /** Returns this NetManager instance (Singleton). */
    public static NetManager getInstance() {
	return instance;
    }
    /** Initializes this NetManager instance (Singleton). */
    public static void createInstance(int port) {
	instance = new NetManager(port);
    }
}
