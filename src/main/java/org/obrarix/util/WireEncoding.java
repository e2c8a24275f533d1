package org.obrarix.util;

/**
 * VL64 ints: 1 to 6 bytes, the first one holding sign, byte count and 2 bits.
 */
public final class WireEncoding {
    /** The most bytes an int needs */
    public static final int		MAX_LENGTH	= 6;

    private WireEncoding() {
    }

    /**
     * Encodes an int, e.g. 0 gives "H", 4 gives "PA", -1 gives "M".
     * @param i The value
     * @return The encoded bytes
     */
    public static byte[] encodeInt(int i) {
	byte[] buf = new byte[MAX_LENGTH];
	// long, so Math.abs(Integer.MIN_VALUE) stays positive; its 2^31 needs 2 + 5 * 6 bits, exactly
	// 6 bytes.
	long v = Math.abs((long) i);
	int low = (int) (v & 3);
	v >>= 2;
	int count = 1;
	while(v != 0) {
	    buf[count++] = (byte) (64 + (v & 63));
	    v >>= 6;
	}
	// Bits 0-1 are the low value bits, bit 2 the sign, bits 3-5 the byte count. E.g. 4: 64 + 0 +
	// 16 = 'P', then 64 + 1 = 'A'.
	buf[0] = (byte) (64 + low + (i < 0 ? 4 : 0) + (count << 3));
	byte[] data = new byte[count];
	System.arraycopy(buf, 0, data, 0, count);
	return data;
    }

    /**
     * Decodes the int starting at offset.
     * @param data The bytes
     * @param offset Where the int starts
     * @return The value
     */
    public static int decodeInt(byte[] data, int offset) {
	int first = data[offset];
	int total = (first >> 3) & 7;
	long v = first & 3;
	int shift = 2;
	// Stops at the array end, so a cut-off int decodes from the bytes present.
	for(int j = 1; j < total && offset + j < data.length; j++) {
	    v |= ((long) (data[offset + j] & 63)) << shift;
	    shift += 6;
	}
	// Negating the long before the cast keeps Integer.MIN_VALUE exact.
	return (int) ((first & 4) != 0 ? -v : v);
    }

    /**
     * @param data The bytes
     * @param offset Where the int starts
     * @return The number of bytes of the int at offset
     */
    public static int encodedLength(byte[] data, int offset) {
	// Taken from the first byte alone; it can exceed the bytes left in data.
	return (data[offset] >> 3) & 7;
    }
}
