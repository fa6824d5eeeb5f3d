/*
 * Drives the troops screen, a ToggleScreen built on a fresh inventory and painted once so its
 * first unit is selected. ToggleTask switches the selected unit off and queues it in pending,
 * which also changes the kind's state, the column's overlay bits and the title; RefreshTask undoes
 * all of it. Command 81 switches edit mode, in which UP and DOWN add or take 1, RIGHT and LEFT add
 * or take 10, and command 84 sends the changed values; outside edit mode RIGHT moves to the next
 * unit.
 */
package garmelix.help;

import static org.junit.Assert.*;

import java.net.Socket;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import garmelix.Boot;
import garmelix.forms.Gfx;
import garmelix.unit.Inventory;
import garmelix.unit.StatusIcon;
import garmelix.unit.Unit;

public class ListScreensTest {
    private ToggleScreen troops;

    @Before
    public void open() {
        Boot.start();
        Inventory.instance = null;
        troops = new ToggleScreen();
        troops.enter();
        // The first paint selects the first unit.
        troops.paintContent(Image.createImage(176, 220).getGraphics());
    }

    /**
     * Turns a game action into the canvas's key code for it.
     */
    private static int key(int action) {
        return Gfx.canvas.getKeyCode(action);
    }

    @Test
    public void togglingUnitsOffFollowsTheKindsState() {
        Unit first = troops.getSelectedItem();
        new ToggleTask(troops).onConfirm();
        assertFalse(first.isHighlighted());
        // The switched-off unit is queued in pending.
        assertSame(first, troops.pending.elementAt(0));
        // The kind's leading slot was taken out: the overlay shows.
        assertEquals(0x60, troops.columnFlags[0] & 0x60);

        // Outside edit mode RIGHT selects the next unit.
        troops.handleKey(key(Canvas.RIGHT));
        new ToggleTask(troops).onConfirm();
        // Switching a second unit off clears the overlay bits again.
        assertEquals(0, troops.columnFlags[0] & 0x60);
        troops.handleKey(key(Canvas.RIGHT));
        new ToggleTask(troops).onConfirm();
        assertEquals(3, troops.pending.size());
        // With all three units off the kind's state is -1 and the title gets " *".
        assertEquals(-1, troops.states[0]);
        assertEquals("Troops *", troops.title);
    }

    @Test
    public void refreshBringsEveryUnitBack() {
        new ToggleTask(troops).onConfirm();
        new RefreshTask(troops).onConfirm();
        // Refresh drops the pending list and counts all three units again.
        assertNull(troops.pending);
        assertEquals(3, troops.countFor((byte) 0, false));
        assertEquals("Troops", troops.title);
    }

    @Test
    public void saveSendsCode85WithTheRequestId() throws Exception {
        Socket peer = Boot.connect();
        SaveScreen saves = new SaveScreen();
        // Each command 85 moves the request id up one, so two of them give 2 in the packet.
        saves.handleCommand(new MenuEntry((byte) 85));
        saves.handleCommand(new MenuEntry((byte) 85));
        new SaveTask(saves).onConfirm();
        assertArrayEquals(new byte[] { 0, 85, 0, 2 }, Boot.readFrame(peer));
        peer.close();
    }

    @Test
    public void editModeChangesTheSelectedValueAndRelabels81() throws Exception {
        Unit unit = troops.getSelectedItem();
        // Save stays hidden until a value has changed.
        assertTrue(troops.popupMenu.find((byte) 84).hidden);
        // Entering edit mode relabels command 81 to 106.
        troops.handleCommand(new MenuEntry((byte) 81));
        assertEquals(106, troops.popupMenu.find((byte) 81).label);
        troops.handleKey(key(Canvas.UP));
        troops.handleKey(key(Canvas.RIGHT));
        // UP adds 1 and RIGHT adds 10, so 0 becomes 11.
        assertEquals(11, unit.getValue());
        troops.handleKey(key(Canvas.LEFT));
        troops.handleKey(key(Canvas.LEFT));
        // Each LEFT takes 10 away and the value stops at 0: 11 gives 1, then 0.
        assertEquals(0, unit.getValue());
        assertFalse(troops.popupMenu.find((byte) 84).hidden);

        troops.handleCommand(new MenuEntry((byte) 81));
        // Leaving edit mode gives command 81 the label 7 back.
        assertEquals(7, troops.popupMenu.find((byte) 81).label);
        // Command 78 sets the value to the unit's count.
        troops.handleCommand(new MenuEntry((byte) 78));
        assertEquals(unit.getCount(), unit.getValue());
    }

    @Test
    public void savingChangesSendsTheOrderOfTheUnitsWithAValue() throws Exception {
        Socket peer = Boot.connect();
        // Swordsmen +1, then back to 0: nothing is left to order.
        troops.handleCommand(new MenuEntry((byte) 81));
        troops.handleKey(key(Canvas.UP));
        troops.handleKey(key(Canvas.DOWN));
        // The value is back at 0, so this save sends nothing and the frame read below comes from
        // the second save.
        troops.handleCommand(new MenuEntry((byte) 84));
        // Swordsmen +1, Archers +10.
        troops.handleCommand(new MenuEntry((byte) 81));
        troops.handleKey(key(Canvas.UP));
        troops.handleCommand(new MenuEntry((byte) 81));
        // Edit mode is off here, so RIGHT moves from the swordsmen to the archers instead of
        // adding 10.
        troops.handleKey(key(Canvas.RIGHT));
        troops.handleCommand(new MenuEntry((byte) 81));
        troops.handleKey(key(Canvas.RIGHT));
        troops.handleCommand(new MenuEntry((byte) 84));
        // The frame ends with the swordsmen's 1 and the archers' 10.
        assertArrayEquals(new byte[] { 0, 84, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 2, 0, 0, 0, 10 }, Boot.readFrame(peer));
        peer.close();
    }

    @Test
    public void upAndDownSwitchColumnsOnAScreenWithAPositiveType() {
        // Before the first paint nothing is selected, and there is no column to leave.
        ToggleScreen unselected = new ToggleScreen();
        // With no selection, UP and DOWN leave the column at -1 instead of failing.
        unselected.handleKey(key(Canvas.UP));
        unselected.handleKey(key(Canvas.DOWN));
        assertEquals(-1, unselected.selectedColumn);

        troops.handleKey(key(Canvas.DOWN));
        // DOWN moves to column 1, where a StatusIcon is selected.
        assertEquals(1, troops.selectedColumn);
        assertTrue(troops.getSelectedItem() instanceof StatusIcon);
        troops.handleKey(key(Canvas.DOWN));
        // Column 1 is the last one, so a second DOWN stays there.
        assertEquals(1, troops.selectedColumn);
        troops.handleKey(key(Canvas.UP));
        assertEquals(0, troops.selectedColumn);
    }

    @Test
    public void aUnitsBadgeShowsItsRank() {
        Unit[] units = troops.getItems((byte) 0);
        // The badge's corner of the cell, under the sprite.
        assertEquals(0xdcb428, badgePixel(units[0]));  // Swordsmen, rank 1
        // A new mutable image starts white, so a white pixel means no badge was drawn.
        assertEquals(0xffffff, badgePixel(units[2]));  // Guards, rank -1: no badge
    }

    private static int badgePixel(Unit unit) {
        Image cell = Image.createImage(60, 60);
        unit.draw(cell.getGraphics(), (short) 0, (short) 0, (short) 4);
        int[] pixel = new int[1];
        // Reads the one pixel at (2,33) of the drawn cell; the mask drops alpha so only RGB is
        // compared.
        cell.getRGB(pixel, 0, 1, 2, 33, 1, 1);
        return pixel[0] & 0xffffff;
    }
}
