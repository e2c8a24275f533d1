/*
 * Base for objects that carry named attachments of any type, kept in a concurrent map so threads
 * can set, remove, test and read entries by key.
 */
package org.obrarix.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Attachment box.
 * 
 */
public abstract class AttachmentBox 
{
    private final Map<String, Object> attachments;
    
    protected AttachmentBox()
    {
        // Starts the map with room for three entries.
        this(3);
    }
    
    protected AttachmentBox(final int initialAttachments)
    {
        // A ConcurrentHashMap rejects null keys and values, so calling set with a null key or
        // attachment throws NullPointerException.
        this.attachments = new ConcurrentHashMap<String, Object>(initialAttachments);
    }
    
    public final <T> void set(final String key, T attachment)
    {
        this.attachments.put(key, attachment);
    }
    
    public final void unset(final String key)
    {
        this.attachments.remove(key);
    }
    
    public final boolean has(final String key)
    {
        return this.attachments.containsKey(key);
    }
    
    @SuppressWarnings("unchecked")
    public final <T> T get(final String key)
    {
    	final Object attachment = this.attachments.get(key);
    	
    	// The cast is unchecked, so a wrong type T fails with ClassCastException at the caller; a
    	// missing key yields null.
    	return (attachment != null ? (T) attachment :  null);
    }
}
