/*
 * Ticks the room instances added to it, keyed by room id, so adding the same id again replaces the
 * earlier instance. Each pass ticks every instance, logging any exception and going on so one
 * failing room does not stop the others, then sleeps before the next pass.
 */
package org.obrarix.rooms.instances;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.obrarix.core.Logger;
import org.obrarix.rooms.RoomManager;

/**
 * Ticks a set of room instances on its own thread, about twice a second.
 */
public final class RoomWorker implements Runnable {
    public static final int TICK_MS = 500;

    private final int index;
    private final RoomManager manager;
    private final Map<Integer, RoomInstance> instances;
    private Thread thread;
    private volatile boolean alive;

    public RoomWorker(int index, RoomManager manager) {
	this.index = index;
	this.manager = manager;
	this.instances = new ConcurrentHashMap<Integer, RoomInstance>();
    }

    public void start() {
	this.alive = true;
	this.thread = new Thread(this, "RoomWorker #" + this.index);
	this.thread.setDaemon(true);
	this.thread.start();
    }

    public void stop() {
	this.alive = false;
	if(this.thread != null) {
	    // The interrupt cuts the sleep short, so the loop sees alive cleared without waiting out
	    // the tick.
	    this.thread.interrupt();
	}
    }

    public int index() {
	return this.index;
    }

    public int load() {
	return this.instances.size();
    }

    public void add(RoomInstance instance) {
	this.instances.put(instance.getInfo().id, instance);
    }

    public void remove(int roomId) {
	this.instances.remove(roomId);
    }

    @Override
    public void run() {
	while(this.alive) {
	    for(RoomInstance instance : this.instances.values()) {
		try {
		    // Each room is told a fixed 500 ms passed; time spent ticking is not counted, so real
		    // passes run longer than that.
		    instance.tick(TICK_MS);
		} catch(Exception ex) {
		    Logger.getInstance().error("RoomWorker", String.format("Error ticking room #%d.", instance.getInfo().id), ex);
		}
	    }
	    try {
		Thread.sleep(TICK_MS);
	    } catch(InterruptedException ex) {
	    }
	}
    }
}
