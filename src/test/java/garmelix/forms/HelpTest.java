/*
 * Checks the help text ViewHelp loads for a screen. Command 51 on the equipment screen opens a
 * help screen of type -11 whose text panel rows follow the help file's lines in order, and command
 * 55 closes it and returns to the screen that opened it. An id without a help file gives null, and
 * a blank line in a file adds no row.
 */
package garmelix.forms;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import garmelix.Boot;
import garmelix.help.Icons;
import garmelix.help.MenuEntry;
import garmelix.help.ViewHelp;

public class HelpTest {

    @Test
    public void helpCommandOpensTheScreensHelpWithItsLinesInOrder() throws Exception {
        Boot.start();
        ViewHelp equipment = new ViewHelp((short) -5);
        equipment.enter();
        // handleCommand returns true when it takes the command.
        assertTrue(equipment.handleCommand(new MenuEntry((byte) 51)));
        Icons help = Icons.currentScreen;
        assertEquals(-11, help.screenType);

        // Each row of the panel is an Object array whose first element is its text.
        TextPanel panel = help.textPanel;
        String first = (String) ((Object[]) panel.rows.elementAt(0))[0];
        String last = (String) ((Object[]) panel.rows.lastElement())[0];
        // The "#" and "//" lines are left out; the CR of each line is dropped with it.
        assertTrue(first, first.startsWith(" The ten slots show"));
        assertTrue(last, last.endsWith("empties it."));

        // DOWN scrolls the help text and leaves the help screen current.
        Gfx.canvas.keyPressed(Gfx.canvas.getKeyCode(Canvas.DOWN));
        assertSame(help, Icons.currentScreen);
        help.handleCommand(new MenuEntry((byte) 55));
        assertSame(equipment, Icons.currentScreen);
    }

    @Test
    public void anIdWithoutHelpGivesNull() throws Exception {
        Boot.start();
        // Id 2 has no help file.
        assertNull(ViewHelp.loadHelp((short) 2));
    }

    @Test
    public void aBlankLineInAHelpFileIsSkipped() throws Exception {
        Boot.start();
        // Id 1's file has a blank line and one line of text, so the panel holds a single row.
        TextPanel panel = ViewHelp.loadHelp((short) 1).textPanel;
        assertEquals(1, panel.rows.size());
        assertEquals(" After it.", ((Object[]) panel.rows.elementAt(0))[0]);
    }
}
