package org.obrarix.util;

/**
 * The old client's fixed-width "Base64" ints: each byte is 64 + 6 bits, most significant first.
 */
public final class Base64Encoding {
    private Base64Encoding() {
    }

    /**
     * Encodes value into length bytes (higher bits that do not fit are dropped).
     * @param value The value
     * @param length The number of bytes
     * @return The encoded bytes
     */
    public static byte[] encodeInt(int value, int length) {
	byte[] data = new byte[length];
	for(int i = 0; i < length; i++) {
	    int shift = 6 * (length - 1 - i);
	    // Java masks int shift counts to 5 bits, so shifts of 32 or more give 0 here instead of
	    // wrapping. E.g. encodeInt(2, 2) gives "@B".
	    int group = shift < 32 ? (value >>> shift) & 63 : 0;
	    data[i] = (byte) (64 + group);
	}
	return data;
    }

    /**
     * Decodes all the given bytes.
     * @param data The bytes, e.g. "@B" gives 2
     * @return The value
     */
    public static int decodeInt(byte[] data) {
	int value = 0;
	for(int i = 0; i < data.length; i++) {
	    // Each byte adds 6 bits; past 5 bytes the top bits shift out of the int.
	    value = (value << 6) | ((data[i] - 64) & 63);
	}
	return value;
    }
}
