package org.obrarix.catalog;

import org.obrarix.items.ItemDefinition;
import org.obrarix.items.ItemManager;
import org.obrarix.storage.DatabaseResult;

/**
 * A product on a catalogue page: an amount of one item definition at a price.
 */
public final class CatalogProduct {
    public int id;
    public int pageId;
    /** The product's page, null when it has none. */
    public CatalogPage page;
    public String name;
    public ItemDefinition itemDefinition;
    /**
     * Catalog.purchase delivers at least one item even when amount is zero or less.
     */
    public int amount;
    public int costCredits;
    public int costPixels;
    public int costQuestPoints;

    public static CatalogProduct parse(DatabaseResult result) {
	CatalogProduct product = new CatalogProduct();
	product.id = result.getInt("id");
	product.pageId = result.getInt("page_id");
	product.name = result.getString("name");
	// Needs the item definitions loaded; an unknown definition_id leaves itemDefinition null,
	// which isItem reports.
	product.itemDefinition = ItemManager.getInstance().getDefinition(result.getInt("definition_id"));
	product.amount = result.getInt("amount");
	product.costCredits = result.getInt("cost_credits");
	product.costPixels = result.getInt("cost_pixels");
	product.costQuestPoints = result.getInt("cost_questpoints");
	return product;
    }

    /** Whether the product delivers items. */
    public boolean isItem() {
	return (this.itemDefinition != null);
    }

    /** The item type as the client names it ('s' floor, 'i' wall). */
    public char getType() {
	// Throws NullPointerException when there is no item definition; check isItem first.
	return Character.toLowerCase(this.itemDefinition.getType());
    }
}
