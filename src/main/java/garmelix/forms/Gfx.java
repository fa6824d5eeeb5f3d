package garmelix.forms;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import garmelix.GameBoard;
import garmelix.Main2;
import garmelix.common.ScreenBase;
import garmelix.common.Strings;
import garmelix.help.Icons;
import garmelix.help.PopupMenu;
import garmelix.unit.Unit;

/**
 * The game canvas: paints Icons.currentScreen and hands keys and pointer presses to it, or to its
 * menu while the menu is open. The left soft key opens and closes the menu, the right one closes
 * it. Also the drawing helpers, which draw nothing for a null image.
 */
public final class Gfx extends Canvas implements CommandListener {
    public static Gfx canvas;
    /** Column 1 of the list screens. */
    public static Unit[] items;
    /** True while the current screen's menu is open. */
    public static boolean active;
    private static final int SOFT_LEFT = -6;
    private static final int SOFT_RIGHT = -7;
    private static Icons previous;
    private static ScreenBase confirm;
    private static Command okCommand;
    private static Command backCommand;
    private boolean focused;
    private String message;

    /**
     * Loads the screens' shared art; a second call finds it loaded.
     */
    public final void init() {
        setFullScreenMode(true);
        Icons.cursorIcon = GameBoard.registerImage("cursor.png");
        Icons.scrollUpIcon = GameBoard.registerImage("up.png");
        Icons.scrollDownIcon = GameBoard.registerImage("down.png");
        Icons.headerIcon = Icons.titleBar = GameBoard.registerImage("title.png");
        Icons.footerLeft = Icons.footerRight = GameBoard.registerImage("footer.png");
        Icons.rankImageId = GameBoard.registerImage("ranks.png");
        Icons.typeIcons = GameBoard.getImage(GameBoard.registerImage("types.png"));
    }

    /**
     * Shows the canvas and paints it again.
     */
    public final void repaintAll() {
        Display.getDisplay(Main2.instance).setCurrent(this);
        repaint();
    }

    /**
     * Makes screen the current one; back() returns to the one before.
     */
    public final void open(Icons screen) {
        if (Icons.currentScreen != screen) {
            previous = Icons.currentScreen;
        }
        Icons.currentScreen = screen;
        repaintAll();
    }

    public final void back() {
        Icons.currentScreen = previous == null ? Icons.mainScreen : previous;
        previous = Icons.mainScreen;
        repaintAll();
    }

    public final boolean isFocused() {
        return focused;
    }

    public final void setFocused(boolean focused) {
        this.focused = focused;
    }

    protected final void showNotify() {
        focused = true;
    }

    public final TextPanel getPanel() {
        return Icons.currentScreen.textPanel;
    }

    /**
     * Draws text over the screen until the next key; now paints it at once.
     */
    public final void showMessage(String text, boolean now) {
        message = text;
        if (now) {
            repaintAll();
        }
    }

    public final void paint(Graphics g) {
        TextPanel panel = Icons.currentScreen.textPanel;
        boolean empty = panel != null && !panel.hasContent();
        Icons.currentScreen.paintContent(g);
        // A screen that fills its panel while painting is painted once more to show it.
        if (empty && panel.hasContent()) {
            repaint();
        }
        if (message != null) {
            int h = Ui.font.height + 8;
            setColor(g, 0);
            g.fillRect(8, (getHeight() - h) / 2, getWidth() - 16, h);
            setColor(g, Icons.frameColor);
            g.drawRect(8, (getHeight() - h) / 2, getWidth() - 17, h);
            Ui.font.draw(g, message, getWidth() / 2, getHeight() / 2, 3);
        }
    }

    public final void keyPressed(int keyCode) {
        Icons screen = Icons.currentScreen;
        if (message != null) {
            message = null;
        } else if (keyCode == SOFT_LEFT || keyCode == SOFT_RIGHT) {
            active = keyCode == SOFT_LEFT && !active;
            screen.popupMenu.resetState();
        } else if (active) {
            screen.popupMenu.key(getGameAction(keyCode));
        } else {
            screen.key(keyCode);
        }
        repaint();
    }

    public final void pointerPressed(int x, int y) {
        Icons screen = Icons.currentScreen;
        if (message != null) {
            message = null;
        } else if (y >= getHeight() - PopupMenu.rowHeight) {
            active = !active;
        } else if (active) {
            screen.popupMenu.press(x, y);
        } else {
            screen.press(x, y);
        }
        repaint();
    }

    /**
     * A confirm dialog: ok calls action.onConfirm(), back action.onCancel(), each after the
     * canvas is shown again.
     */
    public static void show(String title, String text, ScreenBase action) {
        if (okCommand == null) {
            okCommand = new Command("ok", Command.OK, 0);
            backCommand = new Command(Strings.get(34), Command.BACK, 0);
        }
        Alert alert = new Alert(title, text, null, AlertType.CONFIRMATION);
        alert.setTimeout(Alert.FOREVER);
        alert.addCommand(okCommand);
        alert.addCommand(backCommand);
        alert.setCommandListener(canvas);
        confirm = action;
        Display.getDisplay(Main2.instance).setCurrent(alert);
    }

    public final void commandAction(Command command, Displayable displayable) {
        ScreenBase action = confirm;
        confirm = null;
        repaintAll();
        if (action == null) {
            return;
        }
        if (command == okCommand) {
            action.onConfirm();
        } else {
            action.onCancel();
        }
    }

    /**
     * An alert that returns to the canvas when dismissed.
     */
    public static void showAlert(String title, String text) {
        Alert alert = new Alert(title, text, null, AlertType.WARNING);
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(Main2.instance).setCurrent(alert, canvas);
    }

    public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
        if (img != null) {
            g.drawImage(img, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
        }
    }

    public static void drawRegion(Graphics g, Image img, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        if (img != null) {
            g.drawRegion(img, srcX, srcY, width, height, transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
        }
    }

    /**
     * Draws cell index of an image cut into cols by rows cells, counted row by row.
     */
    public static void drawIconCell(Graphics g, Image img, int cols, int rows, int index, int anchor, int x, int y) {
        int w = imageWidth(img) / cols;
        int h = imageHeight(img) / rows;
        drawRegion(g, img, index % cols * w, index / cols * h, w, h, 0, x, y, anchor);
    }

    public static int imageWidth(Image img) {
        return img == null ? 0 : img.getWidth();
    }

    public static int imageHeight(Image img) {
        return img == null ? 0 : img.getHeight();
    }

    public static void setColor(Graphics g, int color) {
        g.setColor(color);
    }

    public static int getColor(Graphics g) {
        return g.getColor();
    }

    public static int getClipX(Graphics g) {
        return g.getClipX();
    }

    public static int getClipY(Graphics g) {
        return g.getClipY();
    }

    public static int getClipWidth(Graphics g) {
        return g.getClipWidth();
    }

    public static int getClipHeight(Graphics g) {
        return g.getClipHeight();
    }
}
