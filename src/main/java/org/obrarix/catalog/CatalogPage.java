package org.obrarix.catalog;

import org.obrarix.storage.DatabaseResult;

/**
 * A catalogue page: whether it shows and the role level it needs.
 */
public final class CatalogPage {
    public int id;
    public String name;
    public boolean isVisible;
    public int minAccessLevel;

    /**
     * Reads the current catalog_pages row; the caller advances and releases the result.
     */
    public static CatalogPage parse(DatabaseResult result) {
	CatalogPage page = new CatalogPage();
	page.id = result.getInt("id");
	page.name = result.getString("name");
	page.isVisible = result.getBoolean("visible");
	page.minAccessLevel = result.getInt("min_level");
	return page;
    }
}
