package solvelin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.items.Item;
import org.obrarix.items.ItemDefinition;
import org.obrarix.items.ItemManager;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.users.User;

/**
 * The furniture marketplace. An offered item leaves its owner's inventory (items.owner_id 0) until it is
 * bought or taken back; a sold offer stays until the seller claims its price.
 */
public final class Marketplace {
	/**
	 * Values of marketplace_offers.state. A row with any other state is neither listed as open nor
	 * counted as sold.
	 */
	public static final int OPEN = 1;
	public static final int SOLD = 2;
	
	/**
	 * Created lazily; getInstance is synchronized on the class.
	 */
	private static Marketplace instance;
	/**
	 * Keyed by offer id. LinkedHashMap keeps insertion order: rows in id order from reload, then
	 * each new post at the end.
	 */
	private final Map<Integer, Offer> offers = new LinkedHashMap<Integer, Offer>();
	
	public static synchronized Marketplace getInstance() {
		if (instance == null) {
			instance = new Marketplace();
		}
		return instance;
	}
	
	/** Reloads the offer rows; items are loaded only when an offer is bought or taken back. */
	public synchronized void reload() {
		// Cleared first so offers deleted from storage do not survive a reload.
		this.offers.clear();
		DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT * FROM marketplace_offers ORDER BY id");
		while (result.row()) {
			Offer offer = new Offer();
			offer.id = result.getInt("id");
			offer.itemId = result.getInt("item_id");
			offer.definitionId = result.getInt("definition_id");
			offer.sellerId = result.getInt("seller_id");
			offer.price = result.getInt("price");
			offer.state = result.getInt("state");
			this.offers.put(offer.id, offer);
		}
		result.release();
	}
	
	/** A user may sell when the inventory holds an item flagged for the marketplace. */
	public boolean canSell(Session session) {
		for (Item item : session.getItemInventory().getItems()) {
			// The same 'M' flag gates post.
			if (item.is('M')) {
				return true;
			}
		}
		return false;
	}
	
	/** Offers an inventory item flagged 'M' for a positive price. */
	public synchronized boolean post(Session session, int itemId, int price) {
		Item item = session.getItemInventory().getItem(itemId);
		// The price must be at least 1. Zero or a negative price fails before anything is written.
		if (item == null || !item.is('M') || price <= 0) {
			return false;
		}
		Offer offer = new Offer();
		offer.itemId = item.id;
		offer.definitionId = item.definition.id;
		offer.sellerId = session.getUser().id;
		offer.price = price;
		offer.state = OPEN;
		offer.id = ObraRix.getInstance().getDb().executeReturnKey("INSERT INTO marketplace_offers(item_id,definition_id,seller_id,price,state) VALUES (?,?,?,?,?)",
				offer.itemId, offer.definitionId, offer.sellerId, offer.price, offer.state);
		// With no key returned, the item stays in the inventory and the map is unchanged.
		if (offer.id <= 0) {
			return false;
		}
		// The item leaves the inventory only after its offer row exists.
		session.getItemInventory().removeItem(itemId);
		item.ownerId = 0;
		item.savePosition();
		this.offers.put(offer.id, offer);
		return true;
	}
	
	/** The user pays an open offer's price and gets its item. */
	public synchronized boolean purchase(Session session, int offerId) {
		Offer offer = this.offers.get(offerId);
		User user = session.getUser();
		// Credits exactly equal to the price are enough.
		if (offer == null || offer.state != OPEN || user.credits < offer.price) {
			return false;
		}
		Item item = ItemManager.getInstance().getItem(offer.itemId);
		// When the item cannot be loaded, no credits are taken.
		if (item == null) {
			return false;
		}
		// Example: 100 credits and a price of 40 leave 60. The seller gets the 40 only through
		// claimCredits.
		user.credits -= offer.price;
		user.saveCreditsAndPixels();
		session.sendCreditBalance();
		session.getItemInventory().addItem(item, true);
		// A sold offer stays in the map and its row is kept, so getCreditsWaiting and claimCredits
		// can count it.
		offer.state = SOLD;
		ObraRix.getInstance().getDb().execute("UPDATE marketplace_offers SET state=? WHERE id=?", SOLD, offer.id);
		return true;
	}
	
	/** An open offer of the user goes back into the user's inventory. */
	public synchronized boolean takeBack(Session session, int offerId) {
		Offer offer = this.offers.get(offerId);
		if (offer == null || offer.state != OPEN || offer.sellerId != session.getUser().id) {
			return false;
		}
		Item item = ItemManager.getInstance().getItem(offer.itemId);
		if (item == null) {
			return false;
		}
		session.getItemInventory().addItem(item, true);
		// Nothing is paid; the offer's row is deleted.
		this.remove(offer);
		return true;
	}
	
	/** Gives the user the prices of the user's sold offers; returns the sum. */
	public synchronized int claimCredits(Session session) {
		User user = session.getUser();
		int credits = 0;
		// getOffers returns a new list, so removing offers from the map inside this loop is
		// allowed. Sold offers whose definition no longer loads are not in that list and stay
		// unclaimed.
		for (Offer offer : this.getOffers(user.id)) {
			if (offer.state == SOLD) {
				credits += offer.price;
				this.remove(offer);
			}
		}
		// Example: sold offers at 30 and 45 add 75. With 0 nothing is saved and no balance is
		// sent.
		if (credits > 0) {
			user.credits += credits;
			user.saveCreditsAndPixels();
			session.sendCreditBalance();
		}
		return credits;
	}
	
	/** The credits of the user's sold offers. */
	public synchronized int getCreditsWaiting(int userId) {
		int credits = 0;
		for (Offer offer : this.getOffers(userId)) {
			if (offer.state == SOLD) {
				credits += offer.price;
			}
		}
		return credits;
	}
	
	/** The user's offers. */
	public synchronized List<Offer> getOffers(int userId) {
		List<Offer> list = new ArrayList<Offer>();
		for (Offer offer : this.offers.values()) {
			// Offers whose definition does not load are left out, here and in getOpenOffers.
			if (offer.sellerId == userId && offer.getDefinition() != null) {
				list.add(offer);
			}
		}
		return list;
	}
	
	/** The open offers within the prices (0: no limit) whose item name holds the text. */
	public synchronized List<Offer> getOpenOffers(int minPrice, int maxPrice, String text) {
		List<Offer> list = new ArrayList<Offer>();
		// Both sides are lowercased, so the match ignores case. Example: min 10 and max 0 keep
		// every price from 10 upward.
		text = text.toLowerCase();
		for (Offer offer : this.offers.values()) {
			ItemDefinition definition = offer.getDefinition();
			if (offer.state == OPEN && definition != null
					&& (minPrice <= 0 || offer.price >= minPrice)
					&& (maxPrice <= 0 || offer.price <= maxPrice)
					&& definition.name.toLowerCase().contains(text)) {
				list.add(offer);
			}
		}
		return list;
	}
	
	/**
	 * Drops the offer from the map and deletes its row together. Only the synchronized methods
	 * call it.
	 */
	private void remove(Offer offer) {
		this.offers.remove(offer.id);
		ObraRix.getInstance().getDb().execute("DELETE FROM marketplace_offers WHERE id=?", offer.id);
	}
	
	/** An offer row. */
	public static final class Offer {
		public int id;
		public int itemId;
		public int definitionId;
		public int sellerId;
		public int price;
		public int state;
		
		/**
		 * Looked up on every call, so an offer disappears from the lists once its definition stops
		 * loading.
		 */
		public ItemDefinition getDefinition() {
			return ItemManager.getInstance().getDefinition(this.definitionId);
		}
		
		/** Offer id, state, item type, definition id, item name, price. */
		public void serialize(ServerMessage msg) {
			// Needs a loaded definition; the lists only return offers whose definition was found.
			ItemDefinition definition = this.getDefinition();
			msg.appendInt(this.id);
			msg.appendInt(this.state);
			msg.appendChr(definition.getType());
			msg.appendInt(this.definitionId);
			msg.appendStr(definition.name);
			msg.appendInt(this.price);
		}
	}
}
