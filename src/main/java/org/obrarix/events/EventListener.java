package org.obrarix.events;

/**
 * Listener interface for the Event object.
 * 
 */
public interface EventListener extends java.util.EventListener
{
    /**
     * Handle given subject using given arguments.
     * 
     * @param subject the subject to handle
     * @param args arguments for the handler, can be anything
     * @return true if listeners are allowed to continue event handling, false if otherwise
     */
    boolean handle(final Object subject, final Object args);
}
