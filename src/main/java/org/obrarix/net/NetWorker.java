package org.obrarix.net;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.obrarix.core.Logger;

/**
 * Multiplexes a set of NetConnections onto one selector on its own thread: reads incoming data
 * and flushes queued output.
 */
public final class NetWorker implements Runnable {
    /** How long a select waits at most, so output queued by other threads is flushed soon. */
    private static final int SELECT_TIMEOUT_MS = 10;

    private final int index;
    private final NetManager manager;
    private final Queue<NetConnection> pending;
    private final Set<NetConnection> connections;
    private Selector selector;
    private Thread thread;
    private volatile boolean alive;

    public NetWorker(int index, NetManager manager) {
	this.index = index;
	this.manager = manager;
	this.pending = new ConcurrentLinkedQueue<NetConnection>();
	this.connections = ConcurrentHashMap.newKeySet();
    }

    public void start() {
	try {
	    this.selector = Selector.open();
	} catch(IOException ex) {
	    Logger.getInstance().error("NetWorker", "Failed to open selector.", ex);
	    return;
	}
	this.alive = true;
	this.thread = new Thread(this, "NetWorker #" + this.index);
	this.thread.start();
    }

    /** Stops the worker and closes its connections. */
    public void stop() {
	this.alive = false;
	if(this.selector != null) {
	    this.selector.wakeup();
	}
    }

    /** Returns the number of connections on this worker. */
    public int load() {
	// Includes connections handed over but not yet registered, so connections assigned in quick
	// succession count before the worker thread picks them up.
	return this.connections.size() + this.pending.size();
    }

    /** Queues a new connection; the worker thread registers it on its selector. */
    public void enqueueNewConnection(NetConnection conn) {
	this.pending.add(conn);
	// Wakes a select waiting up to SELECT_TIMEOUT_MS so the new connection is registered at once;
	// registration only happens on the worker thread.
	this.selector.wakeup();
    }

    /** Removes a closed connection from this worker. */
    public void unregister(NetConnection conn) {
	this.connections.remove(conn);
    }

    @Override
    public void run() {
	while(this.alive) {
	    NetConnection conn;
	    // Drained before each select so newly queued connections are registered on this selector
	    // before it waits.
	    while((conn = this.pending.poll()) != null) {
		if(conn.assignWorker(this, this.selector)) {
		    this.connections.add(conn);
		    this.manager.onAcceptedByWorker(conn);
		} else {
		    // A connection that cannot be registered is closed, not kept or retried.
		    conn.closeSocket();
		}
	    }

	    try {
		this.selector.select(SELECT_TIMEOUT_MS);
	    } catch(IOException ex) {
		Logger.getInstance().error("NetWorker", "Select failed.", ex);
		continue;
	    }

	    Iterator<SelectionKey> keys = this.selector.selectedKeys().iterator();
	    while(keys.hasNext()) {
		SelectionKey key = keys.next();
		// The selector never empties its selected set itself; without this the key would be
		// handled again on the next round.
		keys.remove();
		conn = (NetConnection) key.attachment();
		try {
		    // A false read means the client is gone; continue skips the write on the closed
		    // connection.
		    if(key.isValid() && key.isReadable() && !conn.onRead()) {
			conn.close("connection closed by client");
			continue;
		    }
		    if(key.isValid() && key.isWritable()) {
			conn.onWrite();
		    }
		} catch(Exception ex) {
		    // Any failure closes only this connection; the worker keeps serving the others.
		    conn.close("error: " + ex.getMessage());
		}
	    }
	}

	// Runs on the worker thread after the loop ends, so stop only has to clear alive and wake the
	// selector.
	for(NetConnection conn : this.connections) {
	    conn.close("server stopping");
	}
	try {
	    this.selector.close();
	} catch(IOException ex) {
	}
    }
}
