/*
 * Mutable holder of width, height and text, plus a shared default scale.
 */
package garmelix.unit;

public final class Metrics {
    public static byte defaultScale;
    public int width;
    public String text;
    public int height;

    static {
        defaultScale = 10;
    }

    public Metrics() {
    }
}
