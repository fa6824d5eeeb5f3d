package garmelix.forms;

import javax.microedition.lcdui.Graphics;

import garmelix.GameBoard;
import garmelix.util.Font;

/**
 * Fonts and small icons shared by the screens.
 */
public final class Ui {
    public static final Font font = new Font(javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL, 0xffffff);
    public static final Font textFont = font;
    public static final Font countFont = new Font(javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_SMALL, 0xffff80);
    public static final Font valueFont = new Font(javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_SMALL, 0x80ff80);
    public static final Font footerFont = new Font(javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL, 0xc0c0c0);
    public static final Font tagFont = footerFont;
    /** The map's name, sent by the server before the handshake. */
    public static String mapName = "";
    private static short iconsId = -1;

    /**
     * Draws icon index of icons.png, a strip of ten 8x8 icons.
     */
    public static void drawIcon(Graphics g, byte index, short x, short y, int anchor) {
        if (iconsId < 0) {
            iconsId = GameBoard.registerImage("icons.png");
        }
        Gfx.drawIconCell(g, GameBoard.getImage(iconsId), 10, 1, index, anchor, x, y);
    }
}
