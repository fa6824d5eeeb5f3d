package garmelix.net.protocol;

import java.io.ByteArrayOutputStream;

/**
 * Builds one packet: its type, then the values written, big-endian; a string is its UTF-8 length
 * as a short and then its bytes.
 */
public final class PacketWriter {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public PacketWriter(short type) {
        write(type);
    }

    public PacketWriter(short type, short first, short second) {
        this(type);
        write(first);
        write(second);
    }

    /**
     * The flag marks the handshake; it is framed like any other packet.
     */
    public PacketWriter(short type, short first, short second, boolean handshake) {
        this(type, first, second);
    }

    public final void write(byte value) {
        bytes.write(value);
    }

    public final void write(short value) {
        bytes.write(value >> 8);
        bytes.write(value);
    }

    public final void write(int value) {
        write((short) (value >> 16));
        write((short) value);
    }

    public final void write(String value) {
        try {
            byte[] text = value.getBytes("UTF-8");
            write((short) text.length);
            bytes.write(text, 0, text.length);
        } catch (Exception e) {
            write((short) 0);
        }
    }

    public final byte[] getBytes() {
        return bytes.toByteArray();
    }
}
