package org.obrarix.rooms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.obrarix.ObraRix;
import org.obrarix.core.Logger;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.rooms.instances.RoomWorker;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;

public final class RoomManager {
    /** Maximum load per worker. It is not assigned new room instances once its load reaches this constant. */
    public static final int			MAX_LOAD_PER_WORKER	= 30;

    private Map<Integer, Room>			cache;
    private Map<String, RoomModel>		models;
    private Map<Integer, RoomInstance>		instances;
    private List<RoomWorker>			workers;
    private static RoomManager			instance;

    private RoomManager(int expectedInstances) {
	// Concurrent maps and a copy-on-write list let room workers and sessions read these while
	// other threads change them.
	this.cache = new ConcurrentHashMap<Integer, Room>();
	this.models = new ConcurrentHashMap<String, RoomModel>();
	this.instances = new ConcurrentHashMap<Integer, RoomInstance>(expectedInstances);
	this.workers = new CopyOnWriteArrayList<RoomWorker>();
	Logger.getInstance().info("RoomMgr", String.format("Optimized for %d concurrent room instances..", expectedInstances));
    }

    /**
     * This method stops all running RoomWorkers, removes them from
     * the worker list and unloads all RoomInstances.
     * Refer to RoomInstance#unload().
     */
    public void shutdown() {
	/* Stop workers */
	if(this.workers.size() > 0) {
	    // The copy-on-write list gives this loop a fixed snapshot, so clearing afterwards cannot
	    // disturb it.
	    for(RoomWorker worker : this.workers) {
		worker.stop();
	    }
	    this.workers.clear();
	}

	/* Unload room instances */
	if(this.instances.size() > 0) {
	    Logger.getInstance().info("RoomMgr", "Unloading all room instances...");
	    for(RoomInstance instance : this.instances.values()) {
		instance.unload();
	    }
	    this.instances.clear();
	    // This message is logged under "SessionMgr", not "RoomMgr".
	    Logger.getInstance().info("SessionMgr", "All room instances unloaded.");
	}
    }

    public void reloadModels() {
	// Clearing first leaves a short window where getModel returns null for every name.
	this.models.clear();
	DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT * FROM roommodels");
	while(result.row()) {
	    RoomModel model = RoomModel.parse(result);
	    model.parseMap();
	    this.models.put(model.name, model);
	}
	result.release();
	// Uses the models() count method, not the map field.
	Logger.getInstance().info("RoomMgr", String.format("Reloaded %d room models.", this.models()));
    }

    /**
     * Gets a room model by name.
     * @param name The exact name of the room model (must exist in roommodels)
     * @return A RoomModel, or null
     */
    public RoomModel getModel(String name) {
	return this.models.get(name);
    }

    /**
     * Returns the number of currently loaded room models.
     */
    public int models() {
	return this.models.size();
    }

    /**
     * Clears the room cache.
     */
    public void clearCache() {
	this.cache.clear();
    }

    /**
     * Query the RoomInstance for the Room, or if not available, query the database for its info.
     * @param roomId The roomId to find the Room for
     * @return The Room associated with the id, or null if no matching room was found
     */
    public Room getRoomInfo(int roomId) {
	// A live instance is preferred, so its info may differ from the database row until saved.
	RoomInstance instance = this.getRoomInstance(roomId, false);
	if(instance != null) {
	    return instance.getInfo();
	} else {
	    // LEFT JOIN keeps public rooms, whose owner id matches no user; their owner column is
	    // null.
	    DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT r.*," +
		    "u.username AS owner FROM rooms r " +
		    "LEFT JOIN users u ON u.id = r.owner_id " +
		    "WHERE r.id =" + roomId);
	    Room info = (result.row()) ? Room.parse(result) : null;
	    result.release();
	    return info;
	}
    }

    /**
     * Gets a List of all Rooms that have the specified ownerId.
     * @param ownerId The ownerId in question.
     * @return A List of Rooms (with info only).
     */
    public List<Room> getRoomsForUser(int ownerId) {
	List<Room> rooms = new ArrayList<Room>(5);
	// This inner JOIN returns only rooms whose owner exists as a user.
	DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT r.*," +
		"u.username AS owner FROM rooms r " +
		"JOIN users u ON u.id=r.owner_id " +
		"WHERE r.owner_id=" + ownerId);
	while(result.row()) {
	    rooms.add(Room.parse(result));
	}
	result.release();
	return rooms;
    }
    /**
     * This method returns a cached RoomInstance for the given roomId.
     * IF no instance is available, depending on the "create" argument either NULL is returned,
     * or a new instance will be created and returned.
     * @param roomId The room to load
     * @param create Whether to create an instance (and automatically load the room) if none is available
     * @return A RoomInstance for the given room, or NULL
     * @see RoomInstance#load()
     */
    public RoomInstance getRoomInstance(int roomId, boolean create) {
	RoomInstance instance = this.instances.get(roomId);
	if(instance != null) {
	    return instance;
	} else if(create) {
	    // Creation is serialized and looks again, so two callers that miss at the same time share
	    // one instance.
	    synchronized(this) {
		instance = this.instances.get(roomId);
		return (instance != null) ? instance : this.createRoomInstance(roomId);
	    }
	}
	return null;
    }

    /**
     * Spawns a new RoomWorker and assigns it to the instances worker list.
     * @return The new worker's index in the worker list
     */
    private synchronized int spawnNewWorker() {
	// Workers are never removed singly, so a list index stays a stable worker id that instances
	// store.
	int workerIndex = this.workers.size();
	this.workers.add(new RoomWorker(workerIndex, this));
	this.workers.get(workerIndex).start();
	Logger.getInstance().info("RoomMgr", String.format("Spawned RoomWorker #%d.", workerIndex));
	return workerIndex;
    }
    /**
     * Gets the RoomWorker with the lowest current load.
     * A new worker might be spawned if necessary.
     * @return The RoomWorker instance with the lowest load.
     */
    private RoomWorker getBestWorker() {
	// 999 is only a start value above any allowed load.
	int lowestLoad = 999;
	int workerIndex = -1;

	for(int i = 0; i < this.workers.size(); i++) {
	    int load = this.workers.get(i).load();
	    if(load < MAX_LOAD_PER_WORKER) { // Only really consider this worker if its load is below the max.
		if(load < lowestLoad) {
		    lowestLoad = load;
		    workerIndex = i;
		}
	    }
	}

	// Every worker is full or none exist, so one more worker is started to take the instance.
	if(workerIndex == -1) // Create new worker if none lower than MAX_LOAD_PER_WORKER
	    workerIndex = this.spawnNewWorker();

	return this.workers.get(workerIndex);
    }
    /**
     * This method creates a new room instance, loads it and assigns it to a worker.
     * It is used only by getRoomInstance(int,boolean). Do not use it independently.
     * After creation the instance is added to the local instances list and returned.
     * @param roomId The roomId to instantiate the room with.
     * @return The RoomInstance, or NULL if could not get info or instantiate.
     */
    private RoomInstance createRoomInstance(int roomId) {
	// Get the Room information
	Room info = this.getRoomInfo(roomId);
	if(info == null) {
	    return null;
	}

	// Get the RoomModel by room modelName
	RoomModel model = this.getModel(info.modelName);
	if(model == null) {
	    Logger.getInstance().warning("RoomMgr",
		    String.format("Room #%d refers to the missing room model \"%s\". Could not create room instance.",
		    info.id, info.modelName));
	    return null;
	}

	// Create, load and assign the RoomInstance to its thread (worker)
	RoomInstance instance = new RoomInstance(info, model);

	try {
	    // The instance is loaded before it is given a worker, so a failed load leaves no worker or
	    // map entry behind.
	    instance.load();
	} catch(Exception ex) { // Catch any exception to prevent the server from dying because of this.
	    Logger.getInstance().error("RoomMgr", String.format("Error loading instance of room #%d.", roomId), ex);
	    return null;
	}

	RoomWorker worker = this.getBestWorker();
	worker.add(instance);
	// The stored index lets unloadRoomInstance find this worker later.
	instance.setWorkerIndex(worker.index());

	// Add to instances list
	this.instances.put(instance.getInfo().id, instance);
	Logger.getInstance().info("RoomMgr", String.format("Created instance for room #%d.", info.id));

	return instance;
    }

    /**
     * @param roomId The id of the instance to unload.
     * @see RoomInstance#unload()
     */
    public void unloadRoomInstance(int roomId) {
	// Removing from the map first means concurrent lookups stop seeing the instance before it is
	// unloaded.
	RoomInstance instance = this.instances.remove(roomId);
	if(instance != null) {
	    // get throws IndexOutOfBoundsException if shutdown has cleared the workers and the index
	    // is no longer valid; it does not return null.
	    RoomWorker worker = this.workers.get(instance.getWorkerIndex());
	    if(worker != null) {
		worker.remove(roomId);
	    }
	    instance.unload();
	    Logger.getInstance().info("RoomMgr", String.format("Unloaded instance of room #%d.", roomId));
	}
    }

    /**
     * Returns a locally stored Room for the given ID, or null if room isn't loaded.
     * @param roomId The room to return
     * @return The Room, or null.
     */
    public Room getRoomInfoFromInstance(int roomId) {
	RoomInstance instance = this.getRoomInstance(roomId, false);
	if(instance != null) {
	    return instance.getInfo();
	}
	return null;
    }

    /** Returns the number of currently loaded RoomInstances. */
    public int instances() {
	return this.instances.size();
    }
    /** Returns the number of currently spawned RoomWorkers. */
    public int workers() {
	return this.workers.size();
    }

    /**
     * Creates a guest room for given userId.
     * @param userId The ownerId to create the room for
     * @param name The name that the room should have
     * @param modelName The name of the model to initialize the room with
     * @return The id of the new room
     */
    public int createGuestRoom(int userId, String name, String modelName) {
	// Returns the generated key of the inserted row as the new room id.
	return ObraRix.getInstance().getDb().
		executeReturnKey(new StringBuilder("INSERT INTO rooms(owner_id,name,model_name) VALUES (").
		append(userId).
		append(",'").append(SQLHelper.escape(name)).append("'").
		append(",'").append(SQLHelper.escape(modelName)).append("')").toString());
    }

    /**
     * Deletes a guest room and its items from the database and unloads its instance (if any).
     * @param roomId
     * @see Room
     */
    public void deleteGuestRoom(int roomId) {
	// Delete room itself
	ObraRix.getInstance().getDb().execute("DELETE FROM rooms WHERE id=" + roomId);
	// Delete related items
	ObraRix.getInstance().getDb().execute("DELETE FROM items WHERE room_id=" + roomId);
	// Unload/remove cached instance (if any)
	this.unloadRoomInstance(roomId);
    }

    /**
     * The RoomManager is mostly independent from a possible active RoomInstance,
     * thus this method will always return fresh information, never relying
     * on cached or instance values.
     * @param roomId The room to find rights for
     * @return A mapping of user ids to usernames
     */
    public Map<Integer, String> getRightsForRoom(int roomId) {
	Map<Integer, String> users = new HashMap<Integer, String>(3);
	DatabaseResult result = ObraRix.getInstance().getDb().query(
		"SELECT user_id,username FROM room_rights JOIN users " +
		"ON id=user_id WHERE room_id=" + roomId);
	while(result.row()) {
	    users.put(result.getInt("user_id"), result.getString("username"));
	}
	result.release();
	return users;
    }

    /**
     * Grants a user rights for a room.
     * @param roomId The room to grant rights for
     * @param userId The user to grant rights to
     */
    public void addRoomRights(int roomId, int userId) {
	ObraRix.getInstance().getDb().execute("INSERT INTO room_rights(room_id,user_id) "
		+ "VALUES(" + roomId + "," + userId + ")");
    }
    /**
     * Revokes a user rights for a room.
     * @param roomId The room to revoke rights for
     * @param userId The user to revoke rights from
     */
    public void removeRoomRights(int roomId, int userId) {
	ObraRix.getInstance().getDb().execute("DELETE FROM room_rights "
		+ "WHERE room_id=" + roomId + " AND user_id=" + userId);
    }

    /** Gets the instance (Singleton). */
    public static final RoomManager getInstance() {
	return instance;
    }
    public static void createInstance(int expectedInstances) {
	instance = new RoomManager(expectedInstances);
    }
}
