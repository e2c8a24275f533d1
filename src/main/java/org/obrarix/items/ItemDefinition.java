/*
 * Describes one kind of item, built from a database row by parse, and creates items of that kind.
 * parse fills the fields, turns the behaviour column into upper-case flag characters and resolves
 * the implementing class through ItemImplRegistry. newInstance then builds an item of that class,
 * or a GenericItem if none resolves, and links it back to this definition.
 */
package org.obrarix.items;

import org.obrarix.core.Logger;
import org.obrarix.storage.DatabaseResult;

/**
 * A definition for a specific type of item.
 * This can be considered as the "class" of the item.
 * 
 */
public final class ItemDefinition 
{
	public int id;
	public String sprite;
	public String color;
	public byte length;
	public byte width;
	public float height;
	/**
	 * Null until parse runs, so getType and is need a parsed definition.
	 */
	private char[] behaviourFlags;
	private Class<? extends Item> implClass;
	public String data;
	public String name;
	public String description;
	
	public ItemDefinition()
	{
	}
	
	public char getType()
	{
		// The first behaviour character is the type; for example, "si" parses to "SIT" and gives
		// 'S'.
		return this.behaviourFlags[0];
	}
	
	public boolean is(char flag)
	{
		for (int i = 0; i < this.behaviourFlags.length; i++)
		{
			if (this.behaviourFlags[i] == flag)
			{
				return true;
			}
		}
		
		return false;
	}
	
	public static ItemDefinition parse(final DatabaseResult result)
	{
		ItemDefinition def = new ItemDefinition();
		def.id = result.getInt("id");
		def.sprite = result.getString("sprite");
		def.color = result.getString("color");
		def.length = result.getByte("length");
		def.width = result.getByte("width");
		def.height = result.getFloat("height");
		// Appending 'T' makes the array at least one character long, so an empty behaviour column
		// still gives type 'T'.
		def.behaviourFlags = (result.getString("behaviour") + 'T').toUpperCase().toCharArray();
		def.name = result.getString("name");
		def.description = result.getString("description");

		def.loadImplClass(result.getString("class"));
		
		def.data = result.getString("classdata");
		
		return def;
	}
	
	private void loadImplClass(String name)
	{
		this.implClass = null;
		
		if (name != null && name.length() > 0)
		{
			// A name missing from the registry leaves implClass null, and newInstance then falls
			// back to GenericItem.
			this.implClass = ItemImplRegistry.get().lookup(name);
			
			if (this.implClass == null)
			{
				Logger.getInstance().warning("ItemDefinition", 
					String.format("Implementation '%s' is not in the registry, any missing modules? Falling back to GenericItem.", 
					name));
			}
		}
	}
	
	public Item newInstance()
	{
		Item item = null;
		
		if (this.implClass != null)
		{
			try
			{
				// Needs an accessible no-argument constructor; any failure is printed and the
				// GenericItem fallback below applies.
				item = this.implClass.newInstance();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		if (item == null)
		{
			item = new GenericItem();
		}
		
		item.definition = this;
		return item;
	}
}
