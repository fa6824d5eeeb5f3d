package garmelix;

import static org.junit.Assert.*;

import org.junit.Test;

import garmelix.forms.Gfx;
import garmelix.help.Icons;

public class StartTest {
    @Test
    public void startShowsTheMainScreen() {
        Boot.start();
        assertSame(Gfx.canvas, Boot.current());
        assertSame(Icons.mainScreen, Icons.currentScreen);
    }
}
