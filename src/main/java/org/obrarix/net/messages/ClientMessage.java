package org.obrarix.net.messages;

import org.obrarix.util.Base64Encoding;
import org.obrarix.util.WireEncoding;

/**
 * A message sent by the client. The body starts with the message id as a two-character
 * Base64 int, followed by the arguments, which are read in order:
 * <ul>
 * <li>readInt: a VL64 wire int</li>
 * <li>readStr: a string behind a two-character Base64 length</li>
 * <li>readBool: a VL64 wire int, true when not 0</li>
 * <li>readFixedBool: one byte, true when it is 'I'</li>
 * </ul>
 */
public final class ClientMessage {
    private final int id;
    private final byte[] body;
    private final int length;
    private int pointer;

    /**
     * @param body The message id and payload (without the length header)
     * @param length The number of valid bytes in body
     */
    public ClientMessage(byte[] body, int length) {
	this.body = body;
	this.length = length;
	// A body shorter than 2 bytes gets id -1; the pointer still starts at 2, and remaining clamps
	// to 0.
	this.id = (length >= 2) ? Base64Encoding.decodeInt(new byte[] { body[0], body[1] }) : -1;
	this.pointer = 2;
    }

    /** Returns the message id. */
    public int getId() {
	return this.id;
    }

    /** Returns the number of unread bytes. */
    public int remaining() {
	return Math.max(0, this.length - this.pointer);
    }

    /** Reads a VL64 wire int; 0 when the message has no more bytes. */
    public int readInt() {
	if(this.remaining() < 1) {
	    return 0;
	}
	// At least 1 so every read moves the pointer, even on a byte WireEncoding counts as 0 long.
	int count = Math.max(1, WireEncoding.encodedLength(this.body, this.pointer));
	int value = WireEncoding.decodeInt(this.body, this.pointer);
	// Clamped so the pointer never passes length.
	this.pointer += Math.min(count, this.remaining());
	return value;
    }

    /** Reads a string behind a two-character Base64 length; "" when the message has no more bytes. */
    public String readStr() {
	if(this.remaining() < 2) {
	    return "";
	}
	int len = Base64Encoding.decodeInt(new byte[] { this.body[this.pointer], this.body[this.pointer + 1] });
	this.pointer += 2;
	// Clamped to the bytes left: a length of 10 with 4 bytes left reads 4 bytes.
	len = Math.max(0, Math.min(len, this.remaining()));
	String str = new String(this.body, this.pointer, len, java.nio.charset.StandardCharsets.UTF_8);
	this.pointer += len;
	return str;
    }

    /** Reads a VL64 wire int as a boolean. */
    public boolean readBool() {
	return (this.readInt() != 0);
    }

    /** Reads a single byte as a boolean ('I' is true). */
    public boolean readFixedBool() {
	if(this.remaining() < 1) {
	    return false;
	}
	// The pointer advances whether or not the byte is 'I'.
	return (this.body[this.pointer++] == 'I');
    }

    @Override
    public String toString() {
	return this.id + " " + new String(this.body, 0, this.length, java.nio.charset.StandardCharsets.UTF_8);
    }
}
