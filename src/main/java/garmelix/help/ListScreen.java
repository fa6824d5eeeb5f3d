package garmelix.help;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import garmelix.GameBoard;
import garmelix.net.Log;
import garmelix.net.protocol.PacketWriter;
import garmelix.forms.Gfx;
import garmelix.ui.forms.Session;
import garmelix.unit.Inventory;
import garmelix.unit.Unit;

/**
 * Base class for screens that show a scrollable list of items.
 */
public abstract class ListScreen extends Icons {
    /**
     * Forces the next needsReload check to return true.
     */
    public static boolean dirty = false;
    /**
     * Maximum number of items visible at once.
     */
    protected byte visibleRows;
    /**
     * Index of the first visible item, per column.
     */
    byte[] scrollOffsets = {0, 0};
    /**
     * Per-column flags passed to the items when they are drawn or described.
     */
    protected short[] columnFlags = new short[] { 0, 0 };
    /**
     * Currently selected item.
     */
    protected byte selectedIndex = -1;
    /**
     * Column index of the current selection.
     */
    protected byte selectedColumn = -1;
    /**
     * True while the count of the selected item is being edited.
     */
    protected boolean editMode = false;

    /**
     * Checks if the given value is one of the reserved control codes.
     * @return Returns true if <code>value</code> is a control code.
     */
    public static final boolean isControlCode(short value) {
        // Only these seven values count as control codes; every other short, including 0, returns
        // false.
        switch (value){
        case -1:
        case -2:
        case -5:
        case 4:
        case 8:
        case 32:
        case 64:
            return true;
        default: return false;
        }
    }

    /**
     * Creates a simple screen.
     * @param id The screen type.
     */
    ListScreen(short id) {
        super();
        // screenType is set before the item list is released, so the rest of construction sees the
        // final type.
        this.screenType = id;
        /* Free the shared item list unless the screen type keeps it. */
        if ((id != -7) && (id != -11)) {
            // Gfx.items is what getItems returns for column 1, so every other screen type starts
            // with that column empty.
            Gfx.items = null;
        }
    }

    /**
     * Draw a selectable light gray background.
     * @param g Target graphics.
     * @param x Position relative to the target.
     * @param y Position relative to the target.
     */
    protected static final void drawCursor(Graphics g, int x, int y) {
        // The cursor background is always drawn at the full size of cursorIcon, whatever the row
        // pitch.
        int w = Gfx.imageWidth(GameBoard.getImage(cursorIcon));
        int h = Gfx.imageHeight(GameBoard.getImage(cursorIcon));
        Gfx.drawRegion(g, GameBoard.getImage(cursorIcon), 0, 0, w, h, 0, x, y,
                          0);

    }

    /**
     * Draw a graphical representation of a list.
     * If items==null it will be interpreted as just empty placeholders.
     * @param g Target graphics.
     * @param items
     * @param flags Flags passed to each item when it is drawn.
     * @param offset The index of the first visible item.
     * @param sX X position where to start.
     * @param sY Y position where to start.
     * @param selection The index of the currently selected item.
     * @param focused Unused.
     * @param dlg Unused.
     */
    private void drawItems(Graphics g, Unit[] items, short flags, byte offset, short sX,
                           short sY, short selection, boolean focused, boolean dlg) {
        if (g == null) {
            return;
        }
        short y = sY;
        // i runs from offset through offset + visibleRows - 1 and may pass the end of items; rows
        // past the end get only the cursor background.
        byte i = offset;
        for (byte j = 0; j < visibleRows; j++) {

            drawCursor(g, sX, y);

            // draw items
            if (screenType != -5) {
                if (items != null && items.length > offset && i < items.length && items[i] != null) {
                    if (selection == i) {
                        // Bit 1 is ORed into the flags to mark the selected item; for example,
                        // flags 4 become 5.
                        items[i].draw(g, sX, y, (short) (flags | 1));
                    } else {
                        items[i].draw(g, sX, y, flags);
                    }
                }
            } else { /* Icon table */
                int imageIndex = -1;
                // Maps the icon-table row to a typeIcons cell. Rows 1 to 4 share cell 4, and rows
                // above 9 leave imageIndex at -1, so they get no fallback icon.
                switch (i) {
                case 0: {
                    imageIndex = 5;
                    break;
                }
                case 1:
                case 2:
                case 3:
                case 4: {
                    imageIndex = 4;
                    break;
                }
                case 5: {
                    imageIndex = 2;
                    break;
                }
                case 6: {
                    imageIndex = 3;
                    break;
                }
                case 7: {
                    imageIndex = 1;
                    break;
                }
                case 8: {
                    imageIndex = 0;
                    break;
                }
                case 9: {
                    imageIndex = 6;
                    break;
                }
                }
                /* Draw the fallback icon where no item exists. */
                if (imageIndex >= 0 && imageIndex <= 6 && (items == null || items.length <= i || items[i] == null)) {
                    // l is the strip width divided by GameBoard.defaultSize[0]. For example, a
                    // strip 140 wide with a size of 20 gives l = 7 and an x of sX + 17.
                    int l = Gfx.imageWidth(typeIcons) /
                            GameBoard.defaultSize[0];
                    Gfx.drawIconCell(g, typeIcons, GameBoard.defaultSize[0],
                                     GameBoard.defaultSize[1],
                                     imageIndex, 0, sX + (40 - l) / 2 + 1, y
                                     );
                }
                if (items != null && items.length > offset && i < items.length && items[i] != null) {
                    if (selection == i) {
                        items[i].draw(g, sX, y, (short) (flags | 1));
                    } else {
                        items[i].draw(g, sX, y, flags);
                    }
                }

                // Only the icon table draws a frame; list rows mark the selection through the flag
                // bit instead.
                if (i == selection) {
                    Unit.drawFrame(g, sX, y);
                }

            }
            /* Next row */
            i++;
            // The row pitch is 44 for lists and 36 for the icon table; handlePointer divides by
            // the same pitches.
            if (screenType != -5) {
                y += 44;
            } else {
                y += 36;
            }
        }
        /* If list is larger than viewport indicate that it can be scrolled. */
        if (items != null) {
            // The up arrow is drawn 3 pixels above the first row whenever the view is scrolled.
            if (offset > 0) {
                Gfx.drawRegion(g, GameBoard.getImage(scrollUpIcon), 0, 0,
                              Gfx.imageWidth(GameBoard.getImage(scrollUpIcon)),
                              Gfx.imageHeight(GameBoard.getImage(scrollUpIcon)), 0,
                              sX + 20, sY - 3, 3);
            }
            if (offset + visibleRows < items.length && screenType != -5) {
                Gfx.drawRegion(g, GameBoard.getImage(scrollDownIcon), 0, 0,
                              Gfx.imageWidth(GameBoard.getImage(scrollDownIcon)),
                              Gfx.imageHeight(GameBoard.getImage(scrollDownIcon)), 0,
                              sX + 20, sY + 44 * visibleRows + 3,
                              3);
            }
            // The icon table always has 10 rows, so its down arrow depends on 10, not on
            // items.length.
            if (screenType == -5 && offset + visibleRows < 10) {
                Gfx.drawRegion(g, GameBoard.getImage(scrollDownIcon), 0, 0,
                              Gfx.imageWidth(GameBoard.getImage(scrollDownIcon)),
                              Gfx.imageHeight(GameBoard.getImage(scrollDownIcon)), 0,
                              sX + 20, sY + 36 * visibleRows + 3,
                              3);
            }
        }
    }

    /**
     * Moves the selection to the next entry up/down within the list. If the selection
     * moved beyond the visible area, the list is scrolled.
     */
    protected void moveSelection(boolean down) {
        byte item = -1;

        Unit[] items = getItems(selectedColumn);
        if (selectedColumn < 0 || items == null && screenType != -5) {
            return;
        }
        if (down) {
            item = (byte) (selectedIndex + 1);
        } else {
            item = (byte) (selectedIndex - 1);
        }
        /* Sanity. The icon table has 10 rows, with or without a list. */
        if (item < 0 || item >= (items == null ? 10 : items.length)) {
            return;
        }
        /* Select the new item and scroll view if needed. */
        selectedIndex = item;
        // Scrolls so the selection stays visible. For example, with visibleRows 4, offset 0 and a
        // new index of 4, the offset becomes 1.
        if (scrollOffsets[selectedColumn] > selectedIndex) {
            scrollOffsets[selectedColumn] = selectedIndex;
        }
        if (selectedIndex - scrollOffsets[selectedColumn] >= visibleRows) {
            scrollOffsets[selectedColumn] = (byte) (selectedIndex - visibleRows + 1);
        }

    }

    /**
     * Moves the current selection to another column.
     * The item at the same visible row will be selected.
     * @param left Moves one column to the left, else to the right.
     */
    private void moveColumn(boolean left) {
        byte column = selectedColumn;
        if (column < 0) {
            return;
        }
        // Keeps the same visible row. For example, old offset 2 and index 5 is row 3; with a
        // new-column offset of 0 the index becomes 3, and it is clamped to the last item.
        short lastOffset = scrollOffsets[column];
        column = left                     ? (byte) (column - 1)
                                          : (byte) (column + 1);
        // The new column is not range-checked here; a move is refused when nothing is selected or
        // when getItems returns null or an empty list.
        Unit[] items = getItems(column);
        if (items == null || items.length == 0) {
            return;
        }
        selectedColumn = column;
        selectedIndex = (byte) (scrollOffsets[selectedColumn] + (selectedIndex - lastOffset));
        if (items != null && items.length <= selectedIndex) {
            selectedIndex = (byte) (items.length - 1);
        }
    }

    /**
     * Returns a list of items on this screen.
     * @param column The target form column.
     * @return The list.
     */
    protected Unit[] getItems(byte column) {
        if (column < 0) {
            return null;
        }
        // Only column 1 has items here; every other column yields null.
        if (column == 1) {
            return Gfx.items;
        }
        return null;
    }

    /**
     * Apply basic actions defined as menu items.
     * @param e The menu entry selected.
     * @return if handled.
     */
    public boolean handleCommand(MenuEntry e) throws IOException {
        boolean handled = true;

        switch (e.getCommand()) {
        case 81: {
            // enter() always counts as handled, while the other commands report their own result.
            handled = toggleEditMode();
            break;
        }
        case 95: {
            enter();
            break;
        }
        case 55: {
            handled = save();
            break;
        }
        case 84: {
            handled = sendSaveRequest();
            break;
        }
        case 78: {
            handled = true;
            // Command 78 copies each item's count into its value in column 0; it returns false
            // when column 0 has nothing.
            Unit[] items = getItems((byte) 0);
            if (items == null || items.length == 0) {
                return false;
            }
            for (byte i = 0; i < items.length; i++) {
                if (items[i] == null) {
                    continue;
                }
                items[i].setValue(items[i].getCount());
            }
            break;
        }
        default: {
            handled = super.handleCommand(e);
            break;
        }
        }
        return handled;
    }

    /**
     * Copies all items with a value greater than 0 to a packet.
     * @param p The packet to write to.
     * @param items The inventory
     * @return Returns true if any item was written.
     */
    protected static boolean addItemsToOrder(PacketWriter p, Unit[] items) {
        if (p == null) {
            return false;
        }
        boolean send = false;
        if (items == null || items.length == 0) {
            return send;
        }
        for (short j = 0; j < items.length; j++) {
            if (items[j] == null) {
                continue;
            }
            // Each item with a positive value writes the pair getExtra, getValue. A
            // failed write is logged, and later items are still written.
            if (items[j].getValue() > 0) {
                try {
                    p.write(items[j].getExtra());
                    p.write(items[j].getValue());
                    send = true;
                } catch (Exception ex) {
                    Log.write("addToOrderRequest" + ex.toString());
                }

            }
        }
        return send;
    }

    /**
     * Resets the item values, sends the order request and leaves edit mode.
     * @return Returns false if the request failed.
     */
    private boolean sendSaveRequest() {
        boolean send = true;
        try {
            // Values in both columns are cleared before request 84 is submitted. Any exception
            // skips the remaining steps and returns false.
            Unit[] items = getItems((byte) 0);
            resetItems(items);
            items = getItems((byte) 1);
            resetItems(items);

            popupMenu.submitRequest((byte) 84);
            if (editMode) {
                toggleEditMode();
            }
            // Screen type 16384 submits without calling save().
            if (screenType != 16384) {
                save();
            }
        } catch (Exception ex) {
            Log.write("sendSaveRequest" + ex.toString());
            send = false;
        }
        return send;
    }

    /**
     * Sets the value to 0 only for items with a positive value; a null or empty list is
     * ignored.
     */
    private static void resetItems(Unit[] items) {

        if ((items != null) && items.length != 0) {
            for (int i = 0; i < items.length; i++) {
                if (items[i] == null) {
                    continue;
                }

                if (items[i].getValue() > 0) {
                    items[i].setValue(0);
                }
            }
        }
    }

    public void refreshSelection() {
        // The view is always updated, but request 81 is sent only when the selection points to an
        // existing item.
        popupMenu.update(true, false);
        if ((selectedIndex >= 0) && (selectedColumn >= 0)) {
            Unit change = getSelectedItem();
            if (change == null) {
                return;
            }
            popupMenu.setState((byte) 81, false);
        }
    }

    /**
     * Apply and send changes done in this screen.
     * @return Return true if data was saved to local memory.
     */
    protected abstract boolean save();

    /**
     * Leaves the screen: exits edit mode, resets item values and clears the view.
     * @param code Unused.
     * @return Returns true so the caller may abort processing any input.
     */
    protected final boolean exitScreen(short code) {
        // Screen type -1 leaves edit mode untouched on exit.
        if (editMode && screenType != -1) {
            toggleEditMode();
        }
        System.gc();
        // Focus is dropped only while there is no connection.
        if (Gfx.canvas.isFocused() && !Log.connection.isConnected()) {
            Gfx.canvas.setFocused(false);
        }
        // Item values are cleared for the whole inventory and for kind -1, with the session reset
        // between the two. Always returns true.
        Unit[] items = Inventory.instance.getAll();
        resetItems(items);
        Session.reset();
        items = Inventory.instance.getByKind((byte) -1);
        resetItems(items);
        Gfx.canvas.repaintAll();
        Gfx.canvas.getPanel().reset();
        return true;

    }

    /**
     * Returns the item selected in the current form column.
     * @return can be null
     */
    protected Unit getSelectedItem() {
        if (selectedColumn < 0) {
            return null;
        }
        byte column = selectedColumn;
        Unit[] items = getItems(column);
        // Returns null when no column is selected, when the column has no list, or when the index
        // is past its end.
        if (items == null || items.length == 0 || items.length <= selectedIndex) {
            return null;
        }
        return items[selectedIndex];
    }

    /**
     * Toggles edit mode and updates the edit menu entry.
     */
    protected boolean toggleEditMode() {
        // The label set depends on the state before the flag flips: 106 on entering edit mode,
        // 7 on leaving it.
        if (editMode) {
            popupMenu.relabel((short) 7, (byte) 81);
            cursorMode=CURSOR_NORMAL;
        } else {
            popupMenu.relabel((short) 106, (byte) 81);
            cursorMode=CURSOR_EDIT;
        }

        /* Toggle the flag. */
        editMode = !editMode;
        return true;
    }

    /**
     * Modifies the current number of the selected item in edit mode.
     * @param value &gt;0 increments, &lt;0 decrements the current count.
     * @return Returns false if not in edit mode or nothing is selected.
     */
    private boolean adjustSelected(short value) {

        if (!editMode) {
            return false;
        }
        Unit u = getSelectedItem();
        if (u == null) {
            return false;
        }

        // Parsed as (type 1) or (type 4 and column 1); only those cases pass false as the first
        // flag.
        if ((screenType == 1) || screenType == 4 && selectedColumn == 1) {
            u.addValue(value, false, true);
        } else {
            u.addValue(value, true, true);
        }
        // Request 84 is queued after every single adjustment.
        popupMenu.queueRequest((byte) 84);

        return true;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("screen type[").append(screenType).append("]\n");

        return buf.toString();
    }

    /**
     * Selects the row under a pointer position.
     * @param x X position relative to the screen.
     * @param y Y position relative to the screen.
     * @return True if a row was hit.
     */
    protected final boolean handlePointer(int x, int y) {
        byte newRow = -1;
        /* Check if within a row. */
        if (y < Gfx.imageHeight(GameBoard.getImage(headerIcon)) + 10) {
            return false;
        }
        if (screenType != -5) {
            if (y > Gfx.imageHeight(GameBoard.getImage(headerIcon)) + 10 +
                    visibleRows * 44) {
                return false;
            }

            // The list column spans x 16 to 56, matching the x and 40-pixel width drawn by
            // paintList.
            if (x < 16 || x > 16 + 40) {
                return false;
            }

            // For example, with a header 30 high the rows start at y 40, so y 130 with a pitch of
            // 44 gives row 2.
            newRow = (byte) ((y - (Gfx.imageHeight(GameBoard.getImage(headerIcon)) + 10)) /
                    44);

        }
        if (screenType == -5) {
            if (y > Gfx.imageHeight(GameBoard.getImage(headerIcon)) + 10 +
                    visibleRows * 36) {
                return false;
            }
            // The icon table sits 16 pixels from the right edge, matching the x used by paintWide.
            if (x < Gfx.canvas.getWidth() - 16 - 40 || x > Gfx.canvas.getWidth() -
                    16) {
                return false;
            }

            newRow = (byte) ((y -
                              (Gfx.imageHeight(GameBoard.getImage(headerIcon)) + 10)) /
                             36);
        }

        /* The new item index relative to the current scroll position */
        if (newRow >= 0) {
            // The index uses the scroll offset of column 0, and selectedColumn is left unchanged.
            selectedIndex = (byte) (scrollOffsets[0] + newRow);
            if (screenType != -5) {
                textPanel.reset();
                Unit item = this.getSelectedItem();
                if (item != null) {
                    item.describe(textPanel, columnFlags[selectedColumn]);
                }
            }
        }
        /* Handled if any item selected. */
        return newRow >= 0;
    }

    /**
     * Interprets a key signal.
     * Checks the game actions and invokes column move, selection or count change.
     * @param keyCode Type of key action.
     * @see Canvas#getGameAction(int)
     */
    protected void handleKey(int keyCode) {
        // The item is captured before the key is handled, so the change can be detected
        // afterwards.
        Unit item = getSelectedItem();

        int key = Gfx.canvas.getGameAction(keyCode);

        if (editMode) {
            // Up and down change the count by 1, right and left by 10.
            switch (key) { /* Change the count of the selected item. */
            case Canvas.UP: {
                adjustSelected((short) 1);
                break;
            }
            case Canvas.DOWN: {
                adjustSelected((short) -1);
                break;
            }
            case Canvas.RIGHT: {
                adjustSelected((short) 10);
                break;
            }
            case Canvas.LEFT: {
                adjustSelected((short) -10);
                break;
            }
            }
        } else {
            /* Move the selection. */
            if (screenType > 0) {
                // On screens with a positive type, up and down switch columns and left and right
                // move within the column.
                switch (key) { /* Move to another column. */
                case Canvas.UP: {
                    moveColumn(true);
                    break;
                }
                case Canvas.DOWN: {
                    moveColumn(false);
                    break;
                }
                case Canvas.LEFT: {
                    moveSelection(false);
                    break;
                }
                case Canvas.RIGHT: {
                    moveSelection(true);
                    break;
                }
                }
            } else {
                /* Select the previous/next item. */
                switch (key) {
                case Canvas.UP: {
                    moveSelection(false);
                    break;
                }
                case Canvas.DOWN: {
                    moveSelection(true);
                    break;
                }
                }
            }
        }
        Unit change = getSelectedItem();

        /* Detect changes. */
        if (screenType != -5) {
            // Changes are detected by identity. The panel is also redescribed while it is enabled,
            // even when the item did not change.
            if (item != change) {
                onSelectionChanged();
            }
            if ((item != change || textPanel.isEnabled()) && change != null) {
                change.describe(textPanel,
                                columnFlags[selectedColumn]);
            }
        }
    }

    /**
     * Paints the list in the left margin.
     */
    protected final void paintList(Graphics graphics) {
        if (graphics == null) {
            return;
        }
        super.paint(graphics);

        /* Select the first item initially. */
        if (selectedIndex < 0 && selectedIndex < 0) {
            boolean refresh = false;

            Unit[] items = getItems((byte) 0);
            if (items != null && items.length > 0) {
                selectedColumn = 0;
                selectedIndex = 0;
                refresh = true;
            }
            if (refresh) {
                refreshSelection();
            }

        }

        Unit[] items = getItems((byte) 0);
        short y = (short) (Gfx.imageHeight(GameBoard.getImage(headerIcon)) + 10);
        // The list is drawn at x 16, matching the hit test in handlePointer.
        drawItems(graphics, items, columnFlags[0], scrollOffsets[0], (short) 16,
                  y,
                  (short) selectedIndex, true, false);

        Unit item;
        if (textPanel.isEnabled() && (item = getSelectedItem()) != null) {
            item.describe(textPanel, columnFlags[selectedColumn]);
        }

        if (textPanel != null) {
            textPanel.paint(graphics, (byte) 0);
        }

        popupMenu.paint(graphics);
    }

    /**
     * Paints the list in the right margin.
     */
    protected final void paintWide(Graphics g) {
        if (g == null) {
            return;
        }
        super.paint(g);

        /* Select the first item initially. */
        if (selectedIndex < 0 && selectedIndex < 0) {
            boolean refresh = false;

            Unit[] items = getItems((byte) 0);
            if (items != null && items.length > 0) {
                selectedColumn = 0;
                selectedIndex = 0;
                refresh = true;
            }
            if (refresh) {
                refreshSelection();
            }

        }

        Unit[] items = this.getItems((byte) 0);
        short srcY = (short) (Gfx.imageHeight(GameBoard.getImage(headerIcon)) + 10);
        // The right margin is the canvas width minus 56, matching the icon-table hit test in
        // handlePointer.
        short srcX = (short) (Gfx.canvas.getWidth() - 16 - 40);
        drawItems(g, items, columnFlags[0], scrollOffsets[0], srcX, srcY,
                  (short) selectedIndex, true, false);

        if (textPanel != null) {
            textPanel.paint(g, (byte) 0);
        }

        popupMenu.paint(g);
    }

    protected void pointerDragged(int x, int y) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    protected static boolean needsReload(Unit[] items) {
        // dirty is cleared when read, so setting it forces only one reload.
        if (dirty) {
            dirty = false;
            return true;
        }
        if (items == null) {
            return true;
        }

        /* Reload if any item is missing or has a count of 0. */
        for (short i = 0; i < items.length; i++) {
            if (items[i] == null) {
                return true;
            } else {
                if (items[i].getCount() == 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
