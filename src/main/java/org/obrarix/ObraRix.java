/*
 * Entry point and process-wide singleton. main loads the settings and calls start(), which
 * connects to the database and creates the managers in a fixed order. shutdown() later stops them
 * with the database last. The constructor publishes itself as the static instance that other
 * classes reach through getInstance(). shutdown uses the db field as its done marker, so only the
 * first call does any work.
 */
package org.obrarix;

import java.io.File;

import org.obrarix.catalog.Catalog;
import org.obrarix.core.Logger;
import org.obrarix.core.Settings;
import org.obrarix.items.ItemManager;
import org.obrarix.modules.ModuleManager;
import org.obrarix.net.NetManager;
import org.obrarix.remote.RemoteConsole;
import org.obrarix.rooms.RoomManager;
import org.obrarix.sessions.SessionManager;
import org.obrarix.storage.Database;
import org.obrarix.util.Version;

/**
 * The server: loads the settings, opens the database, creates the managers, loads the modules
 * and starts the game listener and the remote console.
 */
public final class ObraRix {
    public static final Version VERSION = new Version(1, 0, 0);
    /** The settings file, read from the working directory. */
    public static final String SETTINGS_FILE = "obrarix.properties";

    private static ObraRix instance;
    private final Settings properties;
    private Database db;
    private ModuleManager modMgr;
    private RemoteConsole remoteConsole;
    private long startTime;
    private boolean running;

    public ObraRix(Settings properties) {
	this.properties = properties;
	instance = this;
    }

    public static void main(String[] args) {
	// With no argument the settings come from obrarix.properties in the working directory, and a
	// missing file gives all defaults.
	final ObraRix server = new ObraRix(Settings.load(new File((args.length > 0) ? args[0] : SETTINGS_FILE)));
	// A failed start exits with status 1 before the shutdown hook is added.
	if(!server.start()) {
	    System.exit(1);
	}
	// When the JVM exits, the hook calls shutdown. After stop() has already shut the server down,
	// that call returns at once because db is null.
	Runtime.getRuntime().addShutdownHook(new Thread("Shutdown") {
	    @Override
	    public void run() {
		server.shutdown("interrupted");
	    }
	});
    }

    /** Starts the server; false when the database or a port can't be opened. */
    public boolean start() {
	Logger.getInstance().info("ObraRix", "Starting " + this.versionString() + "...");
	this.startTime = System.currentTimeMillis();
	this.db = new Database(this.properties.get("db.host", "127.0.0.1"), this.properties.getInt("db.port", 3306),
		this.properties.get("db.name", "obrarix"), this.properties.get("db.user", "root"), this.properties.get("db.password", ""));
	// Without a working database nothing else is created, and start reports false.
	if(!this.db.test()) {
	    Logger.getInstance().error("ObraRix", "Could not connect to the database.", null);
	    return false;
	}

	SessionManager.createInstance();
	RoomManager.createInstance(this.properties.getInt("rooms.expected", 100));
	ItemManager.createInstance();
	Catalog.createInstance();
	NetManager.createInstance(this.properties.getInt("game.port", 30000));

	// Modules load first: item definitions look up the item implementations modules register
	this.modMgr = new ModuleManager();
	this.modMgr.reloadModules();
	RoomManager.getInstance().reloadModels();
	ItemManager.getInstance().reloadDefinitions();
	Catalog.getInstance().reload();
	NetManager.getInstance().reloadBlacklist();
	// Modules start only after the models, definitions, catalogue and blacklist are loaded.
	this.modMgr.start();

	this.remoteConsole = new RemoteConsole();
	try {
	    // If either port fails to open, the server is shut down through shutdown() and start
	    // returns false.
	    NetManager.getInstance().getListener().start(this.properties.get("game.host", "127.0.0.1"));
	    this.remoteConsole.start(this.properties.get("remote.host", "127.0.0.1"), this.properties.getInt("remote.port", 30001));
	} catch(Exception ex) {
	    Logger.getInstance().error("ObraRix", "Could not open a port.", ex);
	    this.shutdown("start failed");
	    return false;
	}
	// running becomes true only after both listeners have opened.
	this.running = true;
	Logger.getInstance().info("ObraRix", "Ready.");
	return true;
    }

    /** Closes sessions, rooms, modules, network and database; does nothing the second time. */
    public synchronized void shutdown(String reason) {
	// db is set to null at the end, so a repeated call, such as the hook firing after stop(),
	// finds null here and returns.
	if(this.db == null) {
	    return;
	}
	Logger.getInstance().info("ObraRix", "Stopping: " + reason);
	this.running = false;
	// The listeners stop before the sessions close, so no new connections arrive while the
	// sessions are closing. The database closes after every other part has stopped.
	this.remoteConsole.stop();
	NetManager.getInstance().getListener().stop();
	SessionManager.getInstance().closeAll(reason);
	NetManager.getInstance().stopWorkers();
	RoomManager.getInstance().shutdown();
	this.modMgr.stop();
	this.modMgr.unloadModules();
	this.db.close();
	this.db = null;
	Logger.getInstance().info("ObraRix", "Stopped.");
    }

    /** Shuts the server down and ends the process. */
    public void stop(String reason) {
	this.shutdown(reason);
	// stop always exits with status 0 after shutting down.
	System.exit(0);
    }

    public boolean running() {
	return this.running;
    }

    public String versionString() {
	return "ObraRix " + VERSION;
    }

    public long getStartTime() {
	return this.startTime;
    }

    public Settings getProperties() {
	return this.properties;
    }

    public Database getDb() {
	return this.db;
    }

    public ModuleManager getModMgr() {
	return this.modMgr;
    }

    public static ObraRix getInstance() {
	return instance;
    }
}
