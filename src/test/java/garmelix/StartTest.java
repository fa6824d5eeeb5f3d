/*
 * Checks that the main screen's menu opens the chosen screen and that back returns to the main
 * screen. Key -6 opens the menu and sets Gfx.active; three DOWN presses and FIRE choose the
 * equipment entry, which opens a ViewHelp of type -5 and closes the menu.
 */
package garmelix;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import garmelix.forms.Gfx;
import garmelix.help.Icons;
import garmelix.help.ViewHelp;

public class StartTest {

    @Test
    public void mainScreenMenuOpensTheChosenScreenAndBackReturns() {
        Boot.start();
        assertSame(Gfx.canvas, Boot.current());
        // setActive(true) is what makes mainScreen the current screen.
        Main2.instance.setActive(true);
        assertSame(Icons.mainScreen, Icons.currentScreen);

        // Left soft key, three down to the equipment, fire.
        Gfx.canvas.keyPressed(-6);
        assertTrue(Gfx.active);
        for (int i = 0; i < 3; i++) {
            Gfx.canvas.keyPressed(Gfx.canvas.getKeyCode(Canvas.DOWN));
        }
        Gfx.canvas.keyPressed(Gfx.canvas.getKeyCode(Canvas.FIRE));
        // Choosing an entry closes the menu.
        assertFalse(Gfx.active);
        assertTrue(Icons.currentScreen instanceof ViewHelp);
        assertEquals(-5, Icons.currentScreen.screenType);

        // back leaves the equipment screen for the main screen.
        Gfx.canvas.back();
        assertSame(Icons.mainScreen, Icons.currentScreen);
    }
}
