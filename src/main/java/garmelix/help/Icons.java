package garmelix.help;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import garmelix.GameBoard;
import garmelix.common.Strings;
import garmelix.forms.Gfx;
import garmelix.forms.TextPanel;
import garmelix.forms.Ui;

/**
 * Base of the screens the canvas shows: a title bar, a text panel and a menu. Gfx reaches a
 * screen's keys and pointer presses through key and press.
 */
public abstract class Icons {
    public static final byte CURSOR_NORMAL = 0;
    public static final byte CURSOR_EDIT = 1;
    public static Icons mainScreen;
    public static Icons currentScreen;
    /** Ids of the shared art in GameBoard's image cache, set by Gfx.init. */
    public static short cursorIcon = -1;
    public static short scrollUpIcon = -1;
    public static short scrollDownIcon = -1;
    public static short headerIcon = -1;
    public static short titleBar = -1;
    public static short footerLeft = -1;
    public static short footerRight = -1;
    public static short rankImageId = -1;
    /** The item-type icons, GameBoard.defaultSize cells. */
    public static Image typeIcons;
    public static int frameColor = 0xc8a050;
    public short screenType;
    public PopupMenu popupMenu;
    public TextPanel textPanel;
    public String title;
    public byte cursorMode = CURSOR_NORMAL;

    public static Image titleIcon() {
        return GameBoard.getImage(titleBar);
    }

    public static String itemName(byte type) {
        return Strings.get(type);
    }

    /**
     * Gives the screen its text panel.
     */
    public final void setBounds(short x, short y, short width, short height, boolean enabled) {
        textPanel = new TextPanel(x, y, width, height, enabled);
    }

    /**
     * The background, the title bar with the title, the frame and the footers.
     */
    public void paint(Graphics g) {
        int width = Gfx.canvas.getWidth();
        int height = Gfx.canvas.getHeight();
        int header = Gfx.imageHeight(titleIcon());
        Gfx.setColor(g, 0x101018);
        g.fillRect(0, 0, width, height);
        Gfx.drawImage(g, titleIcon(), 0, 0, 0);
        Gfx.setColor(g, frameColor);
        g.drawRect(2, header + 2, width - 5, height - header - PopupMenu.rowHeight - 4);
        Image footer = GameBoard.getImage(footerLeft);
        Gfx.drawImage(g, footer, 0, height - PopupMenu.rowHeight - Gfx.imageHeight(footer), 0);
        footer = GameBoard.getImage(footerRight);
        Gfx.drawImage(g, footer, width - Gfx.imageWidth(footer), height - PopupMenu.rowHeight - Gfx.imageHeight(footer), 0);
        if (title != null) {
            Ui.font.draw(g, title, width / 2, header / 2, 3);
        }
    }

    public void paintContent(Graphics g) {
        paint(g);
    }

    /**
     * Becomes the current screen.
     */
    public void enter() {
        Gfx.canvas.open(this);
    }

    public void refreshView() {
        Gfx.canvas.repaintAll();
    }

    /**
     * What a screen leaves to its base: 51 opens the help of the screen's type, where one exists.
     * @return if handled.
     */
    public boolean handleCommand(MenuEntry e) throws IOException {
        if (e.getCommand() == 51) {
            ViewHelp help = ViewHelp.loadHelp(screenType);
            if (help != null) {
                Gfx.canvas.open(help);
            }
            return help != null;
        }
        return false;
    }

    protected void onSelectionChanged() {
        refreshView();
    }

    protected abstract void handleKey(int keyCode);

    protected abstract void pointerPressed(int x, int y);

    public final void key(int keyCode) {
        handleKey(keyCode);
    }

    public final void press(int x, int y) {
        pointerPressed(x, y);
    }

    /**
     * The scroll arrows of a 40x34 cell: up at its top, down at its bottom.
     */
    public static void drawArrow(Graphics g, short x, short y, boolean up, boolean down) {
        if (up) {
            Gfx.drawImage(g, GameBoard.getImage(scrollUpIcon), x + 20, y, Graphics.TOP | Graphics.HCENTER);
        }
        if (down) {
            Gfx.drawImage(g, GameBoard.getImage(scrollDownIcon), x + 20, y + 34, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    /**
     * Over a 40x34 cell: dim shades it with lines, lit frames it.
     */
    public static void drawOverlay(Graphics g, short x, short y, boolean dim, boolean lit) {
        int old = Gfx.getColor(g);
        if (dim) {
            Gfx.setColor(g, 0x303030);
            for (int i = 1; i < 34; i += 2) {
                g.drawLine(x, y + i, x + 39, y + i);
            }
        }
        if (lit) {
            Gfx.setColor(g, 0xffffff);
            g.drawRect(x, y, 39, 33);
        }
        Gfx.setColor(g, old);
    }
}
