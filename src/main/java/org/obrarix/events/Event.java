package org.obrarix.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.obrarix.core.Logger;

/**
 * Extensible generic event which can be easily integrated in almost any context.
 * 
 */
public final class Event
{
    private final String id;
    private final List<EventListener> listeners;
    
    /**
     * Creates a new Event instance for given identifier.
     * 
     * @param id id of this event (used for logging)
     */
    public Event(final String id)
    {
        this.id = id;
        // Copy-on-write lets listeners add or remove listeners while fire is running. Each fire
        // iterates over the list as it was when the loop started.
        this.listeners = new CopyOnWriteArrayList<EventListener>();
    }
    
    /**
     * Adds a listener to this event.
     * 
     * @param listener reference of the listener
     */
    public void addListener(final EventListener listener)
    {
        this.listeners.add(listener);
    }
    
    /**
     * Removes given listener from this event.
     * 
     * @param listener reference of the listener
     */
    public void removeListener(final EventListener listener)
    {
        this.listeners.remove(listener);
    }
    
    /**
     * Fires this event using given subject.
     * 
     * @param subject the subject to handle
     */
    public final void fire(final Object subject)
    {
        this.fire(subject, null);
    }
    
    /**
     * Fires this event using given subject and args.
     * 
     * @param subject the subject to handle
     * @param args the arguments to pass to the listener
     * @return true if all listeners did not prevent the execution of something else, false if otherwise
     */
    public final boolean fire(final Object subject, final Object args)
    {
        boolean result = true; // Once a listener returns false, the remaining listeners are skipped.
        
        for (final EventListener listener : this.listeners)
        {
            try
            {
                // With &&, once result is false handle is not called for later listeners, though
                // the loop still runs to the end.
                result = result && listener.handle(subject, args);
            }
            catch (Exception ex)
            {
                // A throwing listener is logged and skipped. It leaves result unchanged and does
                // not stop the remaining listeners.
                Logger.getInstance().error(this.id, String.format("Error executing listener %s.", listener.getClass().getName()), ex);
            }
        }
        
        return result;
    }

    /**
     * Returns the identifier of this event. 
     * 
     * @return the identifier
     */
    public final String getId() 
    {
        return this.id;
    }
    
    /**
     * Returns whether this event has listeners or not.
     * 
     * @return true if it has listeners, false if otherwise
     */
    public final boolean hasListeners()
    {
        // Reads a snapshot size; a listener may be added or removed right after.
        return (this.listeners.size() > 0);
    }
    
    /**
     * Returns the identifier of this event.
     * 
     */
    @Override
    public final String toString()
    {
        return this.id;
    }
}
