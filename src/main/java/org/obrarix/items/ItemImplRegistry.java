package org.obrarix.items;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Item implementations by name, as itemdefinitions.class names them; modules register theirs.
 */
public final class ItemImplRegistry {
    private static final ItemImplRegistry instance = new ItemImplRegistry();
    private final Map<String, Class<? extends Item>> impls = new ConcurrentHashMap<String, Class<? extends Item>>();

    public static ItemImplRegistry get() {
	return instance;
    }

    public void register(String name, Class<? extends Item> impl) {
	// A second registration under the same name replaces the first.
	this.impls.put(name, impl);
    }

    public void unregister(String name) {
	this.impls.remove(name);
    }

    /** Returns the implementation registered under the name, or null. */
    public Class<? extends Item> lookup(String name) {
	// Null for unknown names; a null name throws, as ConcurrentHashMap allows no null keys.
	return this.impls.get(name);
    }
}
