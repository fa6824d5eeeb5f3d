package garmelix.help;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import garmelix.common.Strings;
import garmelix.forms.Gfx;
import garmelix.forms.Ui;
import garmelix.net.Log;
import garmelix.net.protocol.Constants;
import garmelix.net.protocol.PacketWriter;

/**
 * A screen's menu: a bar at the bottom, and the list of its shown entries above it while
 * Gfx.active. Switched entries are shown only while the screen says so (setState); fixed ones
 * always. Leaving a screen with 55 asks to confirm (CloseHandler).
 */
public final class PopupMenu {
    public static final short rowHeight = 16;
    private final Vector entries = new Vector();
    private final Icons owner;
    private byte selected;
    /** The request queued with the values of the screen's units; null when none is left. */
    private PacketWriter request;

    /**
     * owner is the screen that handles the entries; null: the current screen.
     */
    public PopupMenu(byte[] switched, byte[] fixed, Icons owner) {
        for (int i = 0; switched != null && i < switched.length; i++) {
            addEntry(true, new MenuEntry(switched[i]));
        }
        for (int i = 0; fixed != null && i < fixed.length; i++) {
            addEntry(false, new MenuEntry(fixed[i]));
        }
        this.owner = owner;
    }

    public final void addEntry(boolean switched, MenuEntry entry) {
        entry.switched = switched;
        entry.hidden = switched;
        entries.addElement(entry);
    }

    /**
     * Hides or shows every switched entry and opens or closes the menu.
     */
    public final void update(boolean hideSwitched, boolean open) {
        for (int i = 0; i < entries.size(); i++) {
            MenuEntry entry = (MenuEntry) entries.elementAt(i);
            if (entry.switched) {
                entry.hidden = hideSwitched;
            }
        }
        Gfx.active = open;
        selected = 0;
    }

    public final void setState(byte command, boolean hidden) {
        MenuEntry entry = find(command);
        if (entry != null) {
            entry.hidden = hidden;
        }
    }

    /**
     * A request waits to be sent: its entry is shown, and the request is built from the values of
     * the units in the screen's two columns. It is kept only when a unit has a value.
     */
    public final void queueRequest(byte command) {
        setState(command, false);
        ListScreen screen = (ListScreen) (owner != null ? owner : Icons.currentScreen);
        PacketWriter p = new PacketWriter(Constants.codes[command]);
        boolean written = ListScreen.addItemsToOrder(p, screen.getItems((byte) 0));
        written |= ListScreen.addItemsToOrder(p, screen.getItems((byte) 1));
        request = written ? p : null;
    }

    /** The request is done: its entry is hidden, and the kept request is sent once. */
    public final void submitRequest(byte command) {
        setState(command, true);
        if (request != null) {
            Log.connection.send(request);
            request = null;
        }
    }

    /** Relabels the entry of command with text label. */
    public final void relabel(short label, byte command) {
        MenuEntry entry = find(command);
        if (entry != null) {
            entry.setLabel(label);
        }
    }

    public final void resetState() {
        selected = 0;
    }

    MenuEntry find(byte command) {
        for (int i = 0; i < entries.size(); i++) {
            if (((MenuEntry) entries.elementAt(i)).command == command) {
                return (MenuEntry) entries.elementAt(i);
            }
        }
        return null;
    }

    private Vector shown() {
        Vector shown = new Vector();
        for (int i = 0; i < entries.size(); i++) {
            if (!((MenuEntry) entries.elementAt(i)).hidden) {
                shown.addElement(entries.elementAt(i));
            }
        }
        return shown;
    }

    public final void paint(Graphics g) {
        int width = Gfx.canvas.getWidth();
        int bar = Gfx.canvas.getHeight() - rowHeight;
        Gfx.setColor(g, 0x302818);
        g.fillRect(0, bar, width, rowHeight);
        Ui.font.draw(g, Strings.get(300), 4, bar + 2, 0);
        Ui.font.draw(g, Strings.get(34), width - 4 - Ui.font.stringWidth(Strings.get(34)), bar + 2, 0);
        if (!Gfx.active) {
            return;
        }
        Vector shown = shown();
        int top = bar - shown.size() * rowHeight;
        for (int i = 0; i < shown.size(); i++) {
            Gfx.setColor(g, i == selected ? 0x806020 : 0x202020);
            g.fillRect(0, top + i * rowHeight, width * 2 / 3, rowHeight);
            Ui.font.draw(g, Strings.get(((MenuEntry) shown.elementAt(i)).label), 4, top + i * rowHeight + 2, 0);
        }
        Gfx.setColor(g, Icons.frameColor);
        g.drawRect(0, top, width * 2 / 3, shown.size() * rowHeight);
    }

    /**
     * Up and down move the selection, fire chooses.
     */
    public final void key(int action) {
        int count = shown().size();
        if (action == Canvas.UP && selected > 0) {
            selected--;
        } else if (action == Canvas.DOWN && selected < count - 1) {
            selected++;
        } else if (action == Canvas.FIRE) {
            choose();
        }
    }

    /**
     * A press on an entry chooses it; elsewhere it closes the menu.
     */
    public final void press(int x, int y) {
        int count = shown().size();
        int row = (y - (Gfx.canvas.getHeight() - rowHeight - count * rowHeight)) / rowHeight;
        if (x < Gfx.canvas.getWidth() * 2 / 3 && y >= Gfx.canvas.getHeight() - rowHeight - count * rowHeight && row < count) {
            selected = (byte) row;
            choose();
        } else {
            Gfx.active = false;
        }
    }

    private void choose() {
        Vector shown = shown();
        if (selected >= shown.size()) {
            return;
        }
        MenuEntry entry = (MenuEntry) shown.elementAt(selected);
        Icons screen = owner != null ? owner : Icons.currentScreen;
        Gfx.active = false;
        entry.command = (byte) (screen.cursorMode == Icons.CURSOR_EDIT ? entry.altValue : entry.value);
        try {
            screen.handleCommand(entry);
        } catch (Exception e) {
            Log.error(e);
        }
        // A screen that 55 left on the canvas is closed to the main screen once confirmed.
        if (entry.command == 55 && Icons.currentScreen == screen) {
            Gfx.show(Strings.get(55), Strings.get(301), new CloseHandler(this));
        }
    }
}
