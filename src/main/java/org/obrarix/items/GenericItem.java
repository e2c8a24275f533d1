package org.obrarix.items;

/**
 * An item with no implementation of its own.
 */
public class GenericItem extends Item {
}
