/*
 * Checks the equipment screen, a ViewHelp of type -5 whose type 0 items are the ten slots. The
 * menu's last entry fills each slot with the best free item of its type; command 86 empties the
 * selected slot, and command 74 on a type with nothing free shows the Choose alert. Each test
 * clears the shared inventory before the screen is built and entered.
 */
package garmelix.help;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import garmelix.Boot;
import garmelix.forms.Gfx;
import garmelix.unit.Inventory;
import garmelix.unit.Unit;

public class EquipmentTest {
    private ViewHelp screen;

    @Before
    public void open() {
        Boot.start();
        Inventory.instance = null;
        screen = new ViewHelp((short) -5);
        screen.enter();
        // Waits for the screen to be shown before keys are sent.
        Boot.current();
    }

    @Test
    public void fillPutsTheBestFreeItemsOfEachTypeIntoTheSlots() {
        // The last entry of the menu is the one labelled 269.
        Gfx.canvas.keyPressed(-6);
        for (int i = 0; i < 4; i++) {
            Gfx.canvas.keyPressed(Gfx.canvas.getKeyCode(Canvas.DOWN));
        }
        Gfx.canvas.keyPressed(Gfx.canvas.getKeyCode(Canvas.FIRE));

        // getValue(1) gives each item's strength, which the fill compares.
        Unit[] slots = screen.getItems((byte) 0);
        assertEquals(3, slots[0].getValue((byte) 1));  // Silver crown over Iron crown
        assertEquals(6, slots[8].getValue((byte) 1));  // Tower shield, better than Round shield
        assertEquals(5, slots[5].getValue((byte) 1));  // Short sword, then Long sword
        assertEquals(8, slots[6].getValue((byte) 1));
        assertEquals(1, slots[9].getValue((byte) 1));  // Oak staff stays, nothing else is free
        assertNotNull(slots[4]);
        // The stats are rebuilt at the next paint.
        assertFalse(screen.textPanel.hasContent());
        screen.paintContent(Image.createImage(176, 220).getGraphics());
        assertTrue(screen.textPanel.hasContent());
    }

    @Test
    public void unequipEmptiesTheSelectedSlot() throws Exception {
        assertNotNull(screen.getItems((byte) 0)[0]);
        // Command 86 empties slot 0 and returns true; once the slot is empty the same command
        // returns false.
        assertTrue(screen.handleCommand(new MenuEntry((byte) 86)));
        assertNull(screen.getItems((byte) 0)[0]);
        assertFalse(screen.handleCommand(new MenuEntry((byte) 86)));
    }

    @Test
    public void chooseOnATypeWithNothingFreeShowsTheAlert() throws Exception {
        // Nine DOWN presses move the selection from slot 0 to slot 9.
        for (int i = 0; i < 9; i++) {
            screen.handleKey(Gfx.canvas.getKeyCode(Canvas.DOWN));
        }
        assertEquals(9, screen.selectedIndex);
        screen.handleCommand(new MenuEntry((byte) 74));
        assertEquals("Choose", ((Alert) Boot.current()).getTitle());
    }
}
