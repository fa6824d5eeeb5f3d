package garmelix.help;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import garmelix.GameBoard;
import garmelix.common.Strings;
import garmelix.forms.Gfx;
import garmelix.unit.Inventory;
import garmelix.unit.Item;
import garmelix.unit.Unit;

/**
 * The player's units by kind: column 0 the troops, column 1 (Gfx.items) the status icons. A
 * highlighted unit is in the army; taking one out (87) and refreshing (95) ask to confirm.
 */
public final class ToggleScreen extends ListScreen {
    /** The units taken out, in order. */
    Vector pending;
    /** Per kind, the slot of its leading unit; -1 once none of the kind is left. */
    byte[] states = { 0, 0 };
    private Unit[] units;

    public ToggleScreen() {
        super((short) 2);
        layout(this, (short) 13, new byte[] { 87, 95, 78, 55 });
        refreshItems();
    }

    /**
     * The list layout of the player's units: the list at the left, the panel beside it, and a
     * menu with the edit entries 81 and 84 switched.
     */
    static void layout(ListScreen screen, short title, byte[] fixed) {
        Item.loadAll();
        short top = (short) (Gfx.imageHeight(GameBoard.getImage(headerIcon)) + 10);
        short height = (short) (Gfx.canvas.getHeight() - top - PopupMenu.rowHeight - 4);
        screen.setBounds((short) 62, top, (short) (Gfx.canvas.getWidth() - 66), height, true);
        screen.visibleRows = (byte) (height / 44);
        // Count, rank badge and value.
        screen.columnFlags[0] = screen.columnFlags[1] = 0x16;
        screen.popupMenu = new PopupMenu(new byte[] { 81, 84 }, fixed, null);
        screen.title = Strings.get(title);
    }

    protected final Unit[] getItems(byte column) {
        return column == 0 ? units : super.getItems(column);
    }

    final Unit getUnit(byte kind, byte slot) {
        return getItems(kind)[slot];
    }

    /**
     * The highlighted units of a kind, or all of them.
     */
    final byte countFor(byte kind, boolean all) {
        Unit[] list = getItems(kind);
        byte count = 0;
        for (int i = 0; list != null && i < list.length; i++) {
            if (list[i] != null && (all || list[i].isHighlighted())) {
                count++;
            }
        }
        return count;
    }

    /** A changed screen shows a star after its title. */
    final void setChanged(boolean changed) {
        title = Strings.get(13) + (changed ? " *" : "");
    }

    /** A highlighted screen shows the overlay over the units of the selected kind. */
    final void setHighlighted(boolean highlighted) {
        columnFlags[selectedColumn] = (short) (highlighted ? columnFlags[selectedColumn] | 0x60 : columnFlags[selectedColumn] & ~0x60);
    }

    /**
     * Lists the units again, all in the army, and forgets what was taken out.
     */
    final void refreshItems() {
        units = Inventory.instance.getByKind((byte) 1);
        Gfx.items = Inventory.instance.getByKind((byte) 0);
        for (byte kind = 0; kind < 2; kind++) {
            Unit[] list = getItems(kind);
            for (int i = 0; i < list.length; i++) {
                list[i].setHighlighted(true);
            }
            columnFlags[kind] &= ~0x60;
            states[kind] = 0;
        }
        pending = null;
        setChanged(false);
    }

    public final boolean handleCommand(MenuEntry e) throws IOException {
        switch (e.getCommand()) {
        case 87:
            if (getSelectedItem() == null || !getSelectedItem().isHighlighted()) {
                return false;
            }
            Gfx.show(Strings.get(87), Strings.get(302), new ToggleTask(this));
            return true;
        case 95:
            Gfx.show(Strings.get(95), Strings.get(303), new RefreshTask(this));
            return true;
        }
        return super.handleCommand(e);
    }

    protected final boolean save() {
        return exitScreen((short) 0);
    }

    public final void paintContent(Graphics g) {
        paintList(g);
    }

    protected final void pointerPressed(int x, int y) {
        handlePointer(x, y);
    }
}
