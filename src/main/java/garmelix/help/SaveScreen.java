/*
 * Lists every unit the inventory holds, of any kind, in column 0 and leaves column 1 to
 * ListScreen. Command 85 raises requestId and shows a confirm dialog carrying that number, with a
 * SaveTask on this screen as handler; other commands go to ListScreen.handleCommand, and save
 * leaves through exitScreen(0).
 */
package garmelix.help;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import garmelix.common.Strings;
import garmelix.forms.Gfx;
import garmelix.unit.Inventory;
import garmelix.unit.Unit;

/**
 * All the player's units; saving (85) asks to confirm and sends a save request (SaveTask).
 */
public final class SaveScreen extends ListScreen {
    /** The number of the save request, counted from 1 in each screen. */
    short requestId;
    private final Unit[] units;

    public SaveScreen() {
        super((short) -3);
        ToggleScreen.layout(this, (short) 14, new byte[] { 85, 78, 55 });
        units = Inventory.instance.getByKind((byte) -1);
    }

    protected final Unit[] getItems(byte column) {
        return column == 0 ? units : super.getItems(column);
    }

    public final boolean handleCommand(MenuEntry e) throws IOException {
        if (e.getCommand() == 85) {
            requestId++;
            // The count rises before the dialog opens, so the first save shows 1 in text 304 and
            // the second shows 2.
            Gfx.show(Strings.get(85), Strings.get(304, new String[] { String.valueOf(requestId) }), new SaveTask(this));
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
