package org.obrarix.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import org.obrarix.core.Logger;

/**
 * Accepts incoming client connections on a port and hands them to the NetManager.
 */
public final class NetListener implements Runnable {
    private final int port;
    private final NetManager manager;
    private ServerSocketChannel channel;
    private Thread thread;
    private volatile boolean alive;

    public NetListener(int port, NetManager manager) {
	this.port = port;
	this.manager = manager;
    }

    /**
     * Binds the port on the given address and starts accepting connections.
     * @param host The address to bind to
     * @throws IOException When the port cannot be bound
     */
    public void start(String host) throws IOException {
	this.channel = ServerSocketChannel.open();
	// Set before bind so a restart can bind the port again while old connections on it are still
	// closing.
	this.channel.socket().setReuseAddress(true);
	this.channel.bind(new InetSocketAddress(host, this.port));
	this.alive = true;
	this.thread = new Thread(this, "NetListener");
	this.thread.start();
	Logger.getInstance().info("NetListener", String.format("Listening on %s:%d.", host, this.port));
    }

    /** Stops accepting connections and closes the port. */
    public void stop() {
	// Cleared before the channel is closed so the accept that this close breaks off is not logged
	// as an error.
	this.alive = false;
	try {
	    if(this.channel != null) {
		// Closing the channel is what wakes the blocking accept in run; without it the thread
		// would stay in accept.
		this.channel.close();
	    }
	} catch(IOException ex) {
	    Logger.getInstance().error("NetListener", "Failed to close the listener.", ex);
	}
    }

    @Override
    public void run() {
	while(this.alive) {
	    try {
		SocketChannel client = this.channel.accept();
		this.manager.onAcceptedByListener(new NetConnection(client));
	    } catch(IOException ex) {
		// An accept failure while running is logged and the loop goes on; after stop it ends
		// quietly.
		if(this.alive) {
		    Logger.getInstance().error("NetListener", "Failed to accept a connection.", ex);
		}
	    }
	}
    }
}
