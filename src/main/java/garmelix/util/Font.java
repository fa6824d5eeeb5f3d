package garmelix.util;

import javax.microedition.lcdui.Graphics;

/**
 * A device font with its colour. Texts may carry colour codes: "\f1" back to the font's colour,
 * "\f2" a loss (red), "\f7" a gain (green); they are drawn as colours and take no width.
 */
public final class Font {
    private final javax.microedition.lcdui.Font font;
    private final int color;
    public final int height;

    public Font(int style, int size, int color) {
        this.font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, style, size);
        this.color = color;
        this.height = font.getHeight();
    }

    public final int stringWidth(String s) {
        int width = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\f') {
                i++;
            } else {
                width += font.charWidth(s.charAt(i));
            }
        }
        return width;
    }

    /**
     * Anchor 0 puts the text's top-left corner at x, y; anchor 3 centres it there.
     */
    public final void draw(Graphics g, String s, int x, int y, int anchor) {
        if (anchor == 3) {
            x -= stringWidth(s) / 2;
            y -= height / 2;
        }
        g.setFont(font);
        g.setColor(color);
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            if (i < s.length() && s.charAt(i) != '\f') {
                continue;
            }
            g.drawSubstring(s, start, i - start, x, y, Graphics.TOP | Graphics.LEFT);
            x += font.substringWidth(s, start, i - start);
            // The character after \f picks the colour of the rest.
            if (++i < s.length()) {
                g.setColor(s.charAt(i) == '2' ? 0xff4040 : s.charAt(i) == '7' ? 0x40ff40 : color);
            }
            start = i + 1;
        }
    }
}
