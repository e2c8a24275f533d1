package org.obrarix.net;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

import org.obrarix.core.Logger;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.util.Base64Encoding;
import org.obrarix.util.CrossdomainPolicy;

/**
 * A NetConnection instance references an open socket/connection.
 * <p>
 * It handles communication with the underlying connection type (currently only
 * a TCP socket/SocketChannel is supported) and interfaces with the rest of
 * the application through a ConnectionHandler.
 */
public final class NetConnection {
    /** The size of the message buffer, in bytes. Bounds incoming message lengths. */
    private static final int MESSAGEBUFFER_SIZE = 1024;

    /** The connection's SocketChannel. */
    private SocketChannel	channel;
    /** A reference to the connection's selection key. Used for (de)multiplexing onto the worker. */
    private SelectionKey	key;
    /** Whether this connection is closed or not. Unclosed connections should be closed using closeSocket / close */
    private boolean		closed;
    /** The NetWorker this Connection is currently assigned to. */
    private NetWorker		worker;
    /** The connection's application "handler". Used for communicating with the Application and several callbacks.
     */
    private ConnectionHandler	handler;
    /** The length of the full message the current bytestream represents (Followed by more data) */
    private int			msgFullLength;

    /** Buffer for reading messages of the incoming bytestreams */
    private ByteBuffer		readBuffer;
    /** Buffer for generic accumulated message output to send */
    private ByteBuffer		sendBuffer;

    /**
     * The handler class (e.g. Server Session) of the NetConnection.
     * <p>
     * Handlers receive new messages through onNetNewMessage() and are
     * notified of closed connections through onNetClose().
     */
    public static interface ConnectionHandler {
	/**
	 * This method is called to push new messages to the ConnectionHandler.
	 * @param msg The message to process
	 */
	public void onNetNewMessage(ClientMessage msg);
	/**
	 * This method should handle disconnects
	 * @param reason The reason for disconnect
	 */
	public void onNetClose(String reason);
    }

    /**
     * Creates a new connection instance from a SocketChannel.
     * @param channel A SocketChannel representing a connected (client) socket
     */
    public NetConnection(SocketChannel channel) {
	// The connection has no buffers, key or worker until assignWorker runs; send, onRead and
	// onWrite must not be called before that.
	this.channel = channel;
    }

    /**
     * Closes this connection and removes it from its NetWorker (if any).
     */
    public void closeSocket() {
	// The closed flag makes repeated calls harmless: the worker is unregistered and the channel
	// closed only once.
	if(!this.closed) {
	    this.closed = true;
	    // Dropping the buffers makes any later send or onWrite on this instance fail, so callers
	    // should check closed() first.
	    this.readBuffer = null;
	    this.sendBuffer = null;
	    if(this.worker != null) {
		this.worker.unregister(this);
	    }
	    try {
		this.channel.close();
	    } catch(IOException ex) {
		Logger.getInstance().error("NetConnection", "Failed to close socket.", ex);
	    }
	}
    }

    /**
     * Calls closeSocket AND fires onNetClose on the collected handler (if any).
     * @param reason The reason to log
     */
    public void close(String reason) {
	// closeSocket does nothing on a second call, but the handler is still notified each time close
	// is called.
	this.closeSocket();
	if(this.handler != null) {
	    this.handler.onNetClose(reason);
	}
    }

    /**
     * Assigns a NetWorker and its initial Selector to this Connection.
     * <p>
     * This method should NOT be used manually. Use NetManager's workers.
     * @param worker The worker to assign to
     * @param selector The selector to multiplex this Connection onto
     * @return true, if successful, else false
     */
    public boolean assignWorker(NetWorker worker, Selector selector) {
	try {
    	    this.channel.configureBlocking(false);
    	    // The connection itself is attached to the key so the worker can map a ready key back
    	    // to this instance.
    	    this.key = this.channel.register(selector, SelectionKey.OP_WRITE | SelectionKey.OP_READ, this);
    	    this.readBuffer = ByteBuffer.allocateDirect(MESSAGEBUFFER_SIZE);
    	    // The send buffer holds two read-buffers' worth (2048 bytes); put throws once queued
    	    // output exceeds that, and send logs and drops the data.
    	    this.sendBuffer = ByteBuffer.allocateDirect(MESSAGEBUFFER_SIZE * 2);
	} catch(IOException ex) {
	    // On failure the worker stays unassigned, so closeSocket will not try to unregister it.
	    return false;
	}
	this.worker = worker;
	return true;
    }

    /**
     * Sends a bytearray to this connection. data will be added to the sendbuffer.
     * The send buffer will be flushed by the worker when feasible.
     * @param data The raw bytes to write
     */
    public void send(byte[] data) {
	try {
	    if(this.key.isValid()) {
		// Locking the send buffer keeps send from another thread from interleaving with a flush in
		// onWrite.
		synchronized(this.sendBuffer) {
		    this.sendBuffer.put(data);
		    // Re-arming OP_WRITE asks the selector to call onWrite once the socket can take the
		    // queued bytes.
		    this.key.interestOps(SelectionKey.OP_WRITE | SelectionKey.OP_READ);
		}
	    }
	} catch(Exception ex) {
	    Logger.getInstance().error(this.handler, String.format("Error enqueing %d bytes of data for sending.", data.length), ex);
	}
    }

    /**
     * Called by the NetWorker when it flushes accumulated outputs on this socket.
     * @throws IOException
     */
    public void onWrite() throws IOException {
	synchronized(this.sendBuffer) {
	    // Write interest is dropped first and set again below only if bytes remain, so an idle
	    // socket does not keep the selector waking up.
	    this.key.interestOps(SelectionKey.OP_READ);

	    // flip switches from fill mode to drain mode; compact or clear below switches it back so
	    // send can append again.
	    this.sendBuffer.flip();
	    this.channel.write(this.sendBuffer);

	    if(!this.sendBuffer.hasRemaining()) {
		this.sendBuffer.clear();
	    } else {
		/* Keep the unsent bytes for the next write */
		this.sendBuffer.compact();
		this.key.interestOps(SelectionKey.OP_WRITE | SelectionKey.OP_READ);
	    }
	}
    }

    /**
     * Reads data off the channel and parses it into ClientMessages.
     * onNetNewMessage will be fired on the collected handler.
     * @return true, if successful, else false
     * @throws IOException
     */
    public boolean onRead() throws IOException {
	int read = this.channel.read(this.readBuffer);
	// Zero bytes or end of stream (-1) both report failure, so the caller can treat the connection
	// as dead.
	if(read <= 0) {
	    return false;
	}

	this.readBuffer.flip();
	while(this.readBuffer.hasRemaining()) {
	    /* Get the next chunks msg length */
	    if(this.msgFullLength == 0) {
		/* Wait for the rest of a header split across reads */
		if(this.readBuffer.remaining() < 3) {
		    break;
		}
		/* Prepare header array and copy to header array */
		byte[] header = new byte[3];
		this.readBuffer.get(header);

		/* If it isn't a @, it's a policy request */
		if(header[0] != 64) {
		    Logger.getInstance().debug(this.handler, "requesting policy file");
		    this.send(CrossdomainPolicy.getXml().getBytes()); /* Send back the FlashPolicy */
		    this.readBuffer.clear();
		    return true;
		}

		this.msgFullLength = Base64Encoding.decodeInt(header);
		// A length of zero, a negative length, or one above the 1024-byte buffer could never fit,
		// so the read fails.
		if(this.msgFullLength <= 0 || this.msgFullLength > MESSAGEBUFFER_SIZE) {
		    return false;
		}
	    }

	    if(this.readBuffer.remaining() >= this.msgFullLength) {
		/* Prepare msg array and copy to msg array */
		byte[] msg = new byte[this.msgFullLength];
		this.readBuffer.get(msg);
		// Resetting to 0 makes the next loop pass read a new 3-byte header.
		this.msgFullLength = 0;

		/* Pass new ClientMessages to handler */
		this.handler.onNetNewMessage(new ClientMessage(msg, msg.length));
	    } else {
		/* Wait for the rest of the message */
		break;
	    }
	}
	// With no bytes left, nothing is kept; otherwise the unread header or body bytes move to the
	// front so the next read can complete them.
	if(!this.readBuffer.hasRemaining()) {
	    this.readBuffer.clear();
	} else {
	    this.readBuffer.compact();
	}

	return true;
    }

    /** Gets the IP address of the other end of this connection. */
    public String getIpAddress() {
	// Resolved on every call from the live socket, so it needs an open, connected channel.
	return this.channel.socket().getInetAddress().getHostAddress();
    }

    /** Determines if this connection has been closed. */
    public boolean closed() {
	return this.closed;
    }

    /** Returns a reference to the currently assigned ConnectionHandler (can be NULL). */
    public ConnectionHandler getHandler() {
	return this.handler;
    }
    /** Sets the ConnectionHandler, enabling socket IO to be passed to the local handler such as a Session. */
    public void setHandler(ConnectionHandler handler) {
	this.handler = handler;
    }
}
