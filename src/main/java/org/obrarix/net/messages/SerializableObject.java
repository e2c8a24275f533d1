package org.obrarix.net.messages;

/**
 * An object that can write its own fields into a ServerMessage.
 * @see ServerMessage#appendObject(SerializableObject)
 */
public interface SerializableObject {
    /**
     * Appends this object's fields to the message, in the order the client expects.
     * @param msg The message to append to
     */
    public void serialize(ServerMessage msg);
}
