/*
 * One item_giftinfo row, linking a present-box item to the catalogue product it holds and that
 * product's custom data; delete removes the row by item id.
 */
package org.obrarix.items;

import org.obrarix.ObraRix;
import org.obrarix.storage.DatabaseResult;

/**
 * What a present box holds: the catalogue product and its custom data.
 */
public final class GiftInfo {
    public int itemId;
    public int productId;
    public String customData;

    public static GiftInfo parse(DatabaseResult result) {
	GiftInfo info = new GiftInfo();
	info.itemId = result.getInt("item_id");
	info.productId = result.getInt("product_id");
	info.customData = result.getString("customdata");
	return info;
    }

    public void delete() {
	ObraRix.getInstance().getDb().execute("DELETE FROM item_giftinfo WHERE item_id=?", this.itemId);
    }
}
