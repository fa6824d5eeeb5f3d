package garmelix.util;

/**
 * Number helpers for stored values and packet bytes.
 */
public final class Numbers {

    /**
     * Narrows to a short, clamped to its range: 40000 gives 32767.
     */
    public static short toShort(int value) {
        if (value > Short.MAX_VALUE) {
            return Short.MAX_VALUE;
        }
        if (value < Short.MIN_VALUE) {
            return Short.MIN_VALUE;
        }
        return (short) value;
    }

    /**
     * Reads a big-endian short at offset; dflt when the bytes are missing.
     */
    public static short readShort(byte[] data, int offset, short dflt) {
        if (data == null || offset < 0 || offset + 2 > data.length) {
            return dflt;
        }
        return (short) (((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff));
    }

    /**
     * Reads length UTF-8 bytes at offset as a string; dflt when they are missing.
     */
    public static String readString(byte[] data, int offset, short length, String dflt) {
        if (data == null || offset < 0 || length < 0 || offset + length > data.length) {
            return dflt;
        }
        try {
            return new String(data, offset, length, "UTF-8");
        } catch (Exception e) {
            return dflt;
        }
    }
}
