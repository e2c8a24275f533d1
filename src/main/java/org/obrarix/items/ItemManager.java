package org.obrarix.items;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.core.Logger;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;

/**
 * Holds, manages and persists all item data.
 * 
 */
public final class ItemManager
{
    private Map<Integer, ItemDefinition> definitions;
    private static ItemManager instance;
    
    private ItemManager()
    {
        this.definitions = new HashMap<Integer, ItemDefinition>();
    }
    
    /**
     * Reloads the item definitions from storage.
     * Previous definitions are cleared.
     */
    public void reloadDefinitions()
    {
        // The clear and the refill happen under the map's lock, so a second concurrent reload
        // cannot interleave its rows with this one.
        synchronized (this.definitions)
        {
            this.definitions.clear();
        
            final DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT * FROM itemdefinitions");
            
            while (result.row())
            {
                ItemDefinition definition = ItemDefinition.parse(result);
                
                // Only definitions flagged 'S' or 'I' are kept; any others are logged and dropped,
                // so getDefinition returns null for their ids.
                if (definition.is('S') || definition.is('I'))
                {
                    this.definitions.put(definition.id, definition);
                }
                else
                {
                    Logger.getInstance().warning("ItemDefinition", 
                            String.format("Definition %d ('%s') is invalid, behaviourflags should specify atleast 'S' or 'I' (flooritem or wallitem). " +
                                          "Definition ignored.", 
                                          definition.id, definition.name));
                }
            }
            
            result.release();
            // Counts only the accepted definitions, not the rows read.
            Logger.getInstance().info("ItemMgr", String.format("Reloaded %d item definitions.", this.definitions()));
        }
    }
    
    /**
     * Returns the definition for the item specified by the passed id.
     * Or, if unexistant, null.
     * 
     * @param definitionId id of the definition to fetch
     * @return the ItemDefinition object or null if unexistant
     */
    public ItemDefinition getDefinition(final int definitionId)
    {
        // Taken under the map's lock, so a lookup waits for a running reload to finish.
        synchronized (this.definitions)
        {
            return this.definitions.get(definitionId);
        }
    }
    
    /**
     * Returns the present box definition used for gifts.
     * 
     * @return present box definition or null if unavailable
     */
    public ItemDefinition getPresentBoxDefinition()
    {
        // Always the fixed definition id 188.
        ItemDefinition definition = this.getDefinition(188);
        
        if (definition == null)
        {
            Logger.getInstance().warning("ItemMgr", "No presentbox definition available! Gifts cannot be purchased.");    
        }
        
        return definition;
    }
    
    /**
     * Returns the amount of definitions in memory.
     * 
     * @return number of definitions
     */
    public int definitions()
    {
        return this.definitions.size();
    }
    
    /**
     * Stores passed item in the database.
     * 
     * @param item the item to store
     * @return true if passed item has been stored
     */
    public boolean storeItem(final Item item)
    {
        // customData is escaped, while the numeric fields are appended as plain numbers. The
        // generated key becomes item.id.
        item.id = ObraRix.getInstance().getDb().executeReturnKey(
                new StringBuilder("INSERT INTO items(definition_id,owner_id,customdata) VALUES (")
                    .append(item.definition.id).append(",")
                    .append(item.ownerId).append(",'")
                    .append(SQLHelper.escape(item.customData)).append("')")
                    .toString());
        
        // A key of 0 or less is treated as a failed insert; item.id keeps that value.
        if (item.id > 0)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns the Item holding given id or, if unexistant, null.
     * 
     * @param itemId the id of the item to fetch
     * @return the Item object or null
     */
    public Item getItem(final int itemId)
    {
        final DatabaseResult result = ObraRix.getInstance().getDb().query(new StringBuilder("SELECT * FROM items WHERE id=").append(itemId).toString());
        
        // Only the first row is used; no row yields null.
        Item item = (result.row() ? Item.parse(result) : null);
        result.release();
        
        return item;
    }
    
    /**
     * Links the gift info for an item given its id.
     * 
     * @param itemId the item id to create the info for
     * @param productId the product associated with the item
     * @param customData the custom data associated with the item
     */
    public void createGiftInfo(final int itemId, final int productId, final String customData)
    {
        ObraRix.getInstance().getDb().execute(
                new StringBuilder("INSERT INTO item_giftinfo(item_id,product_id,customdata) VALUES (")
                    .append(itemId).append(",").append(productId).append(",'")
                    .append(SQLHelper.escape(customData)).append("')")
                    .toString());
    }
    
    /**
     * Returns the GiftInfo entry for the item which is specified by the passed item id.
     * 
     * @param itemId the id of the item which info should be fetched
     * @return the GiftInfo entry for the item
     */
    public GiftInfo getGiftInfoForItem(final int itemId)
    {
        final DatabaseResult result = ObraRix.getInstance().getDb().query(
                new StringBuilder("SELECT * FROM item_giftinfo WHERE item_id=").append(itemId).toString());
        
        final GiftInfo info = (result.row() ? GiftInfo.parse(result) : null);
        result.release();
        
        return info;
    }
    
    /**
     * Fetches a collection of all items that are linked to the room which is specified by given id.
     * 
     * @param roomId the room id from which to fetch the items
     * @return list of items linked to the room
     */
    public List<Item> getItemsForRoom(final int roomId)
    {
        List<Item> items = new ArrayList<Item>();
        final DatabaseResult result = ObraRix.getInstance().getDb().query(new StringBuilder("SELECT * FROM items WHERE room_id=").append(roomId).toString());

        while (result.row())
        {
            Item item = Item.parse(result);
            
            // Rows that Item.parse returns null for are skipped, so the list may be shorter than
            // the row count.
            if (item != null)
            {
                items.add(item);
            }
        }
        
        result.release();
        
        return items;
    }
    
    /**
     * Returns the singleton instance of the ItemManager.
     * 
     * @return the ItemManager object
     */
    public static final ItemManager getInstance()
    {
        // Null until createInstance has been called.
        return ItemManager.instance;
    }
    
    /**
     * Instantiates and prepares the ItemManager singleton.
     */
    public static void createInstance()
    {
        // Each call replaces the instance, discarding its loaded definitions.
        ItemManager.instance = new ItemManager();
    }
}
