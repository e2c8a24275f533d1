package org.obrarix.catalog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.obrarix.ObraRix;
import org.obrarix.core.Logger;
import org.obrarix.items.Item;
import org.obrarix.items.ItemDefinition;
import org.obrarix.items.ItemManager;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionManager;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.users.User;

/**
 * The catalogue: its pages and products, and the delivery of purchases.
 */
public final class Catalog {
    private final Map<Integer, CatalogPage> pages;
    private final Map<Integer, CatalogProduct> products;
    private static Catalog instance;

    private Catalog() {
	this.pages = new ConcurrentHashMap<Integer, CatalogPage>();
	this.products = new ConcurrentHashMap<Integer, CatalogProduct>();
    }

    /** Reloads pages and products; needs the item definitions. */
    public void reload() {
	// Clearing first means requests during a reload briefly see no pages or products.
	this.pages.clear();
	this.products.clear();
	DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT * FROM catalog_pages");
	while(result.row()) {
	    CatalogPage page = CatalogPage.parse(result);
	    this.pages.put(page.id, page);
	}
	result.release();
	result = ObraRix.getInstance().getDb().query("SELECT * FROM catalog_products");
	while(result.row()) {
	    CatalogProduct product = CatalogProduct.parse(result);
	    // A product whose page_id matches no page keeps a null page.
	    product.page = this.pages.get(product.pageId);
	    this.products.put(product.id, product);
	}
	result.release();
	Logger.getInstance().info("Catalog", String.format("Reloaded %d pages and %d products.", this.pages.size(), this.products.size()));
    }

    public CatalogProduct getProduct(int productId) {
	return this.products.get(productId);
    }

    /**
     * Creates the product's items for the receiver and puts them in the receiver's inventory
     * when online; as a gift, a present box holding the product instead.
     * @param customData The data of the items (e.g. a wallpaper's pattern)
     * @param user The buying user
     * @param receiverId Who gets the items
     * @param gift Deliver a present box
     * @param giftMessage The present box's message
     * @return Whether the items were delivered
     */
    public boolean purchase(CatalogProduct product, String customData, User user, int receiverId, boolean gift, String giftMessage) {
	// Products without an item definition deliver nothing.
	if(!product.isItem()) {
	    return false;
	}
	// A gift delivers one present box whatever the amount; the product and custom data go into its
	// gift info.
	if(gift) {
	    ItemDefinition box = ItemManager.getInstance().getPresentBoxDefinition();
	    if(box == null) {
		return false;
	    }
	    Item present = this.createItem(box, receiverId, giftMessage);
	    if(present == null) {
		return false;
	    }
	    ItemManager.getInstance().createGiftInfo(present.id, product.id, customData);
	    return true;
	}
	// An amount of zero or less still delivers one item.
	for(int i = 0; i < Math.max(1, product.amount); i++) {
	    if(this.createItem(product.itemDefinition, receiverId, customData) == null) {
		return false;
	    }
	}
	return true;
    }

    private Item createItem(ItemDefinition definition, int ownerId, String customData) {
	Item item = definition.newInstance();
	item.ownerId = ownerId;
	// Null custom data is stored as an empty string.
	item.customData = (customData != null) ? customData : "";
	item.wallPosition = "";
	if(!ItemManager.getInstance().storeItem(item)) {
	    return null;
	}
	// An offline receiver gets the item only in the database; it has room 0, so the next inventory
	// refresh loads it.
	Session receiver = SessionManager.getInstance().getSessionByUserId(ownerId);
	if(receiver != null) {
	    // false: the item is already stored, so it is not saved again.
	    receiver.getItemInventory().addItem(item, false);
	}
	return item;
    }

    public static Catalog getInstance() {
	return instance;
    }
    public static void createInstance() {
	instance = new Catalog();
    }
}
