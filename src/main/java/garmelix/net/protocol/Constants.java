package garmelix.net.protocol;

/**
 * The message-code table: entry n is the code sent for message n (0 the handshake, 20 and 21 the
 * handshake with and without a map, 39 the status request, 85 a save request). Entry 90 is the
 * menu command that fills the equipment slots (48).
 */
public final class Constants {
    public static final short[] codes = new short[91];

    static {
        for (short i = 0; i < codes.length; i++) {
            codes[i] = i;
        }
        codes[90] = 48;
    }
}
