package org.obrarix.net.messages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.obrarix.util.Base64Encoding;
import org.obrarix.util.WireEncoding;

/**
 * This class provides easy access for building SERVER client messages.
 * They should always be built using successive method calls and most often
 * dispatched to a Session:
 * <p>
 * Example:
 * {@code
 * // Construct a message whose body is the 4 bytes "asdf"
 * ServerMessage msg = new ServerMessage(12);
 * msg.append((byte) 'a');
 * msg.append((byte) 's');
 * msg.append((byte) 'd');
 * msg.append((byte) 'f');
 * session.send(msg);
 * }
 * @see ServerMessage#append(byte) append(byte)
 * @see ServerMessage#append(char) append(char)
 * @see ServerMessage#append(byte[]) append(byte[])
 * @see ServerMessage#append(String) append(String)
 * 
 * ServerMessage messages have a header (used to inform the client of the MessageId), and a body.
 * As of the current implementation, both are part of the internal ByteArrayOutputStream.
 */
public final class ServerMessage {
    /** Message-internal termination byte */
    public static final byte MSG_EOF = 1;
    
    /** The MessageId associated with this message. */
    public int msgId;
    
    /** An internal buffer that will contain the header and body as a serialized bytestream. */
    private final ByteArrayOutputStream buf;

    /** Initializes an empty ServerMessage. You WILL HAVE TO initialize it yourself using #init(int) init(int). */
    public ServerMessage() {
	this.buf = new ByteArrayOutputStream();
    }

    /**
     * Initializes a new ServerMessage using a MessageId.
     * <p>
     * Example: {@code
     * // Construct a message with a specific MessageId.
     * ServerMessage msg = new ServerMessage(123);}
     * 
     * @param msgId The MessageId to associate with this ServerMessage instance.
     * @see #init(int) init(int)
     */
    public ServerMessage(int msgId) {
	// Sets the MessageId and writes its 2-character header, so appends go straight to the body.
	this();
	this.init(msgId);
    }

    /** Resets the internal {@code buf} (ByteArrayOutputStream) buffer.
     * This is used by {@code init(int) init(int)} but can be manually called
     * to reset/"clear" a message and make it reusable.
     */
    public final void reset() {
	this.buf.reset();
    }
    /**
     * Initializes this ServerMessage using a specified MessageId.
     * <p>
     * Example:
     * {@code
     * ServerMessage msg = new ServerMessage();
     * // msg is now a newly initialized (empty) ServerMessage instance.
     * msg.init(12);
     * // msg now is the message with the given MessageId and ready to be appended to.
     * }
     * @param msgId The MessageId to initialise this ServerMessage instance with.
     */
    public final void init(int msgId) {
	this.msgId = msgId;
	// Clearing before the header is written lets one instance be reused for a different message.
	this.reset();
	// The header is always 2 Base64 characters, which length() relies on when it subtracts 2.
	this.append(Base64Encoding.encodeInt(msgId, 2));
    }

    /**
     * Appends a single byte to this messages internal ByteArrayOutputStream.
     * @param b The byte to append.
     */
    public final void append(byte b) {
	this.buf.write(b);
    }
    /**
     * This method simply casts its argument to a byte and hence uses that old char to byte conversion behaviour (1:1 translation).
     * @param c The char to cast and append.
     */
    public final void append(char c) {
	// Only the low 8 bits of the char are kept; characters above 255 lose their high byte.
	this.append((byte) c);
    }
    /**
     * Appends a bytearray to this messages buffer.
     * Note, this method uses ByteArrayOutputStream.write(byte[]).
     * @param buf The bytes to append.
     * @see ServerMessage#append(byte) append(byte)
     */
    public final void append(byte[] buf) {
	try {
	    this.buf.write(buf);
	} catch(IOException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Appends a String to this messages buffer.
     * This method will encode the string using java.lang.String.getBytes()
     * and use append(byte[]) to append the resulting byte[] (if any).
     * @param b The String to append.
     */
    public final void append(String b) {
	// Only empty strings are skipped; a null argument throws NullPointerException, whereas
	// appendStr replaces null with "".
	if(b.length() > 0) {
	    // getBytes uses the platform default charset, so non-ASCII text can take more than one
	    // byte per char.
	    this.append(b.getBytes());
	}
    }

    /**
     * Appends a boolean to this messages buffer.
     * I.e. Append's the byte {@code 73} (ASCII code {@code 'I'}) on true and
     * {@code 72} (ASCII code {@code 'H'}) on false.
     * @param b The boolean to append.
     */
    public final void appendBool(boolean b) {
	if(b) {
	    this.append((byte) 'I');
	} else {
	    this.append((byte) 'H');
	}
    }
    
    /**
     * Appends an integer to this messages buffer as per WireEncodings.
     * @param i The integer to append.
     * @see WireEncoding#encodeInt(int) encodeInt(int i)
     */
    public final void appendInt(int i) {
	this.append(WireEncoding.encodeInt(i));
    }
    
    /**
     * Overload of appendChr(char,byte).
     * @param c The char to append.
     * @see ServerMessage#appendChr(char, byte) appendChr(char,byte)
     */
    public final void appendChr(char c) {
	// The default field terminator is byte 2.
	this.appendChr(c, (byte) 2);
    }
    /**
     * Appends a character to this messages buffer.
     * Also Appends the mastertabulator.
     * @param c The char to append.
     * @param mastertabulator The byte ("mastertabulator") to append after the char.
     */
    public final void appendChr(char c, byte mastertabulator) {
	this.append(c);
	this.append(mastertabulator);
    }
    /**
     * Overload of appendStr(String,byte).
     * @param s The String to append.
     * @see ServerMessage#appendStr(String, byte) appendStr(String,byte)
     */
    public final void appendStr(String s) {
	this.appendStr(s, (byte) 2);
    }
    /**
     * Appends a String to this messages buffer, followed by a mastertabulator.
     * @param s The String to append.
     * @param mastertabulator The byte ("mastertabulator") to append after the String<br>
     * Note, if the String is NULL, an empty String is appended instead.
     */
    public final void appendStr(String s, byte mastertabulator) {
	this.append(s != null ? s : "");
	this.append(mastertabulator);
    }
    /**
     * Appends a String to this messages buffer and a carriage return.
     * This method uses a combination of {@code appendStr(String,byte)} and the ASCII code 13 (carriage return / enter)
     * as a mastertabulator byte. It is used to easily send Strings to the client
     * that were NOT sent to the server using a mastertabulator (e.g. "testridethis\r").
     * @param s The String to append.
     */
    public final void appendStrLine(String s) {
	this.appendStr(s, (byte) 13);
    }
    
    /**
     * Lets an object write its own fields in the message format, such as Room.serialize.
     */
    public final void appendObject(SerializableObject obj) {
	obj.serialize(this);
    }

    /**
     * Returns the ByteArrayOutputStream byte[] bytestream for this message.
     * It includes the header, body and an EOF (currently {@value #MSG_EOF}) for this message.
     * @return The complete bytearray for this message.
     */
    public final byte[] getResult() {
	// The EOF byte is added to a copy, so one message can be sent to several sessions.
	byte[] result = java.util.Arrays.copyOf(this.buf.toByteArray(), this.buf.size() + 1);
	result[result.length - 1] = MSG_EOF;
	return result;
    }

    /**
     * Returns the header for the current MessageBuffer (encoded from this.msgId).
     * @return Said header.
     */
    public final String header() {
	// Rebuilt from msgId, so it matches the buffer only while init has not been bypassed by reset.
	return new String(Base64Encoding.encodeInt(this.msgId, 2));
    }

    /**
     * Gets the length of the internal buffer, excluding the MessageID.
     * @return The body length, or 0 if the buffer is empty.
     */
    public final int length() {
	// After reset() without init the buffer is empty and 0 is returned instead of -2. The count
	// includes any EOF byte already added by getResult.
	if(buf.size() > 0) {
	    return buf.size() - 2;
	}
	return 0;
    }

    /**
     * Returns a String for the internal buffer, including the header and body.
     * @return The buffer contents as a String.
     */
    @Override
    public final String toString() {
	return new String(this.buf.toByteArray());
    }
}
