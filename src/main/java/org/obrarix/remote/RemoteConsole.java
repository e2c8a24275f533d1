/*
 * Runs named commands given as text lines from local clients. Handlers sit in one static map
 * shared by every console, so register and unregister work before or without start. start binds
 * the socket and runs the accept loop on a daemon thread. Each accepted client gets its own daemon
 * thread in serve, which reads UTF-8 lines and writes one answer line for each non-empty line
 * through execute until the client closes its side.
 */
package org.obrarix.remote;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.obrarix.core.Logger;

/**
 * The remote console: a loopback listener taking one command a line, NAME TAB arg TAB arg...;
 * it runs the handler registered under NAME with the text after the name and its tab, and
 * answers OK, UNKNOWN or ERROR.
 */
public final class RemoteConsole implements Runnable {
    private static final Map<String, RemoteCommandHandler> commands = new ConcurrentHashMap<String, RemoteCommandHandler>();
    private ServerSocket socket;
    private volatile boolean alive;

    public static void register(String name, RemoteCommandHandler handler) {
	commands.put(name, handler);
    }

    public static void unregister(String name) {
	commands.remove(name);
    }

    /** Runs one command line; returns the answer. */
    public static String execute(String line) {
	// The limit of 2 splits only at the first delimiter, so any further delimiters stay in the
	// argument text; a line without one yields a single part and the handler gets an empty string.
	String[] parts = line.split(RemoteCommandHandler.ARG_DELIMITER, 2);
	RemoteCommandHandler handler = commands.get(parts[0]);
	if(handler == null) {
	    return "UNKNOWN";
	}
	try {
	    handler.handle((parts.length > 1) ? parts[1] : "");
	} catch(Exception ex) {
	    Logger.getInstance().error("RemoteConsole", String.format("Error running %s.", parts[0]), ex);
	    return "ERROR";
	}
	return "OK";
    }

    /** Listens on the port of the given (loopback) address. */
    public void start(String host, int port) throws IOException {
	this.socket = new ServerSocket(port, 10, InetAddress.getByName(host));
	this.alive = true;
	Thread thread = new Thread(this, "RemoteConsole");
	thread.setDaemon(true);
	thread.start();
	Logger.getInstance().info("RemoteConsole", String.format("Listening on %s:%d.", host, port));
    }

    public void stop() {
	// Clearing alive before closing lets the accept call that fails on the closed socket end the
	// loop without logging an error.
	this.alive = false;
	try {
	    if(this.socket != null) {
		this.socket.close();
	    }
	} catch(IOException ex) {
	}
    }

    @Override
    public void run() {
	while(this.alive) {
	    try {
		final Socket client = this.socket.accept();
		Thread thread = new Thread("RemoteConsole client") {
		    @Override
		    public void run() {
			RemoteConsole.serve(client);
		    }
		};
		// Daemon client threads do not keep the JVM running, and a slow client never holds up the
		// accept loop.
		thread.setDaemon(true);
		thread.start();
	    } catch(IOException ex) {
		if(this.alive) {
		    Logger.getInstance().error("RemoteConsole", "Failed to accept a connection.", ex);
		}
	    }
	}
    }

    private static void serve(Socket client) {
	try {
	    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
	    PrintWriter out = new PrintWriter(client.getOutputStream(), true);
	    String line;
	    while((line = in.readLine()) != null) {
		if(line.length() > 0) {
		    out.println(RemoteConsole.execute(line));
		}
	    }
	    client.close();
	} catch(IOException ex) {
	}
    }
}
